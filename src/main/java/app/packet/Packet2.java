/*
 * Turns a small command packet into bytes: toBytes asks buildList for a list of Byte objects and
 * flattens it with toByteArray. Subclasses override buildList and use appendString and appendLong
 * to add their own fields. Every instance takes its id from one counter shared by all packets,
 * guarded by a lock on the class.
 */
package app.packet;

import android.text.TextUtils;

import com.obvetec.scsdk.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class Packet2 {
	private static int sequence = 0;
	
	protected byte type;
	protected byte subtype;
	protected boolean extended;
	/**
	 * Set once per instance at construction, so creating a packet uses up an id even if it is
	 * never sent.
	 */
	protected int id = nextSequence();
	
	/**
	 * Ids run from 1 to 0xFFFF and then wrap back to 1, so 0 is never returned.
	 */
	private static int nextSequence(){
		synchronized (Packet2.class) {
			if(sequence > (0xFFFF-1))
				sequence = 0;
			sequence++;
			return sequence;
		}
	}
	
	public int getId(){
		return this.id;
	}
	
	public byte getSubtype(){
		return this.subtype;
	}
	
	public boolean isExtended(){
		return this.extended;
	}
	
	
	public byte[] toBytes(){
		List<Byte> b = buildList();
		return toByteArray(b);
	}
	
	// 子类可覆盖此方法，重新封装数据
	protected ArrayList<Byte> buildList(){
		ArrayList<Byte> retList = new ArrayList<Byte>();
		// The flag is ORed into the field itself, so it stays set on later calls; doing it again
		// changes nothing.
		if(this.extended)
			this.type |= (1 << 7);
		retList.add(this.type);
		
		retList.add(this.subtype);
		
		// Only extended packets carry the id, written in 2 bytes.
		if(extended){
			byte[] b = ByteUtils.intToBytes2(this.id);
			retList = ByteUtils.appendBytes(retList, b);
		}
		// A single zero byte ends the base layout: type, subtype, the 2-byte id only when
		// extended, then this byte.
		retList.add((byte)0x00);
		return retList;
	}
	
	/**
	 * Writes a 2-byte length of the UTF-8 encoding and then those bytes, so "ab" adds 2+2 bytes,
	 * while null or "" adds only the length field for 0.
	 */
	protected ArrayList<Byte> appendString(ArrayList<Byte> retList, String str) {
		if (!TextUtils.isEmpty(str)) {
			byte[] u = ByteUtils.toUtf8Bytes(str);
			byte[] bs = ByteUtils.intToBytes2(u.length);
			retList.add(bs[0]);
			retList.add(bs[1]);
			for (byte b : u) {
				retList.add(b);
			}
		} else {
			byte[] bs = ByteUtils.intToBytes2(0);
			retList.add(bs[0]);
			retList.add(bs[1]);
		}
		return retList;
	}
	
	protected ArrayList<Byte> appendLong(ArrayList<Byte> retList, long time) {
		for (byte t : ByteUtils.longToBytes8(time)) {
			retList.add(t);
		}
		return retList;
	}

	protected byte[] toByteArray(List<Byte> list) {
		byte[] ba = new byte[list.size()];
		for (int i = 0; i < ba.length; i++)
			ba[i] = list.get(i);
		return ba;
	}
}
