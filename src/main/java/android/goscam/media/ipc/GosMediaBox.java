/*
 * Reads and writes a media container file made of a fixed 256-byte header box followed by a series
 * of frames, each frame being a 28-byte big-endian DATA_HEAD and then its payload bytes. The
 * header holds a 64-byte meta block (16-byte magic, version, and the offsets of the video and
 * audio blocks) and two 96-byte blocks of stream parameters and counters, all stored
 * little-endian. In write mode the constructor writes the header, writeMediaFrame appends frames
 * while tracking timestamps, frame counts and byte counts, and close truncates the file and
 * patches those counters into the header on disk. In read mode the constructor parses the header,
 * leaving the file pointer just after it, and readMediaFrame then walks the frames in order. The
 * static readXxx helpers serialize the object's fields into bytes, and the writeXxx helpers parse
 * bytes back into the object.
 */
package android.goscam.media.ipc;

import android.goscam.dbg.dbg;

import com.tutk.IOTC.Packet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GosMediaBox {
	public static final String META = "GOSCAM-MEDIA-BOX";
	/**
	 * Whole header box: the meta block at 0, the video block at 64 and the audio block at 160,
	 * each stream block 96 bytes wide, so 64 + 96 + 96 = 256.
	 */
	public static final int SIZEOF_BOX = 256;
	public static final int SIZEOF_META = 16;
	public static final int SIZEOF_AUNUSED = 12;
	/**
	 * Minimum room writeMeta checks for past bufOffset; the magic, version, voffset and aoffset
	 * end at byte 28, inside this bound.
	 */
	public static final int SIZEOF_METAHEAD_FILLED = 32;
	public static final int SIZEOF_METAHEAD = 64;
	public static final int SIZEOF_METAEXTRA = 36;
	/**
	 * Bytes actually used in a 96-byte stream block: the fields up to and including the 8-byte
	 * frame counter end at offset 64, and writeAudioHead and writeVideoHead check against this
	 * value rather than the full block size.
	 */
	public static final int SIZEOF_AUDIOHEAD_FILLED = 64;
	public static final int SIZEOF_AUDIOHEAD = 96;
	public static final int SIZEOF_APROFILE = 8;
	public static final int SIZEOF_ATSEXTRA = 8;
	public static final int SIZEOF_VTSEXTRA = 8;
	public static final int SIZEOF_VPROFILE = 8;
	public static final int SIZEOF_VIDEOHEAD = 96;
	public static final int SIZEOF_VIDEOHEAD_FILLED = 64;

	public static final int VERSION = 0x1000;
	/**
	 * Default block offsets. A parsed header may carry other values, and those values then steer
	 * writeVideoHead, writeAudioHead and reWriteHead.
	 */
	public static final int OFFSET_VIDEO = SIZEOF_METAHEAD;
	public static final int OFFSET_AUDIO = SIZEOF_METAHEAD + SIZEOF_VIDEOHEAD;

	public static final int VIDEOTYPE_H264 = 0x0011;
	public static final int VIDEOTYPE_JPEG = 0x0012;
	public static final int VIDEOTYPE_HEVC = 0x0013;
	public static final int AUDIOTYPE_AAC = 0x0021;
	public static final int AUDIOTYPE_AACLC = 0x0022;

	public int version = VERSION;

	public int voffset = OFFSET_VIDEO; // OFFSET_VIDEO
	public int aoffset = OFFSET_AUDIO; // OFFSET_AUDIO

	public byte [] metaExtra = new byte[SIZEOF_METAEXTRA];

	// video head.
	public int vtype = VIDEOTYPE_H264; // VIDEOTYPE_XXX
	public int vwidth = 0;
	public int vheight = 0;
	public int vflags = 0;
	public int vfps = 0;
	public int vgop = 0;
	public byte [] vprof = new byte[SIZEOF_VPROFILE];
	public int vtsBegin = 0;
	public int vtsEnd = 0;
	public byte [] vtsExtra = new byte[SIZEOF_VTSEXTRA];
	public int vtsTemp = 0;
	/**
	 * Payload byte total and frame count for video frames that pass through writeMediaFrame; frame
	 * headers are not counted in vbytes.
	 */
	public long vbytes = 0;
	public long vframes = 0;

	// audio head.
	public int atype = AUDIOTYPE_AACLC;			// AUDIOTYPE_XXX
	/**
	 * Two reserved ints stored right after atype, at offsets 4 and 8 of the audio block.
	 */
	public int[] areverse = new int[2];
	public int aflags = 0;
	public int asamplingRate = DEF_SAMPLINGRATE;
	public int achannels = 0;
	public byte [] aprof = new byte[SIZEOF_APROFILE];
	public int atsBegin = 0;
	public int atsEnd = 0;
	public byte [] atsExtra = new byte[SIZEOF_ATSEXTRA];
	public int atsTemp =0;
	public long abytes = 0;
	public long aframes = 0;

	/**
	 * Fixed by the constructor; close truncates the file and patches the header only when this is
	 * false.
	 */
	public boolean readOnly;

	public String meta = META;
	private RandomAccessFile mRandomAccessFile;
	private Lock mLock;
	/**
	 * Guards every frame read and write. It stays false until the header is parsed (read mode) or
	 * written (write mode), and close resets it.
	 */
	public boolean ready = false;

	/**
	 * Stops writeHeader from writing the header a second time.
	 */
	public boolean isHeaderWritten = false;
	public static final int SAMPLERATE_16K = 16000;
	public static final int SAMPLERATE_8K = 8000;
	private static final int DEF_SAMPLINGRATE = SAMPLERATE_16K;
	private static final int DEF_CHANNELS = 2;

	public static class DATA_HEAD {
		public int gs_frameRate_samplingRate;
        public int gs_reserved;
        public boolean isAlarmFrame;
        public boolean isKeyFrame;
        public int iKeyFrame;
        public int iDataType;
        public int iDataSize;
        public long lTime;
        public int gs_video_cap;
        public static final int DATATYPE_VIDEO = 0;
        public static final int DATATYPE_AUDIO = 1;
        /**
         * Seven 4-byte ints, at offsets 0 flags, 4 type, 8 size, 12 rate, 16 timestamp, 20 video
         * cap and 24 reserved.
         */
        public static final int SIZE = 28;

		// 28-byte big-endian frame header: key/alarm flags, data type, data size,
		// frame rate or sampling rate, timestamp, video capability, reserved.
        
		public DATA_HEAD() {	
		}

		/**
		 * Reads the type slot at byte 4 of a raw header, so writeMediaFrame can classify a frame
		 * without building a DATA_HEAD.
		 */
		static public int getDataType(byte[] tmp){
			return Packet.byteArrayToInt_Big (tmp, 4);
		}
		/**
		 * Reads the timestamp slot at byte 16 as a signed int, unlike lTime, which is widened
		 * unsigned.
		 */
		static public int getTimestamp(byte[] tmp){
			return Packet.byteArrayToInt_Big (tmp, 16);
		}
		/**
		 * ByteBuffer defaults to big-endian, which matches toBytes. The array must hold at least
		 * SIZE bytes, or getInt throws BufferUnderflowException.
		 */
		public DATA_HEAD(byte [] iData){
            ByteBuffer buffer = ByteBuffer.wrap(iData);

            // The first int packs the flags: its low byte is the key-frame value, and any bit of
            // the next byte sets the alarm flag. For example 0x0101 gives iKeyFrame 1 with both
            // key and alarm true.
            int defs = buffer.getInt();
            iKeyFrame = 0xff & defs;
            isKeyFrame = (0xff & defs) != 0;
            isAlarmFrame = ((0xff00 & defs) != 0);
            iDataType = buffer.getInt();
            iDataSize = buffer.getInt();

            int fps = buffer.getInt(); // and amplefreq..
            gs_frameRate_samplingRate = (fps);
            // The mask keeps the timestamp unsigned, so a stored 0xFFFFFFFF becomes 4294967295
            // instead of -1.
            lTime = buffer.getInt() & 0xffffffffL;
            gs_video_cap = buffer.getInt();
            gs_reserved = buffer.getInt();
		}

		/**
		 * Writes the same seven ints in the same order the parsing constructor reads them. Only
		 * the low byte of iKeyFrame and a single alarm bit survive a round trip.
		 */
		public static final byte[] toBytes(DATA_HEAD fh) {
			ByteBuffer buffer = ByteBuffer.wrap(new byte[SIZE]);
			buffer.position(0);

			// The alarm flag maps to bit 8 only; for example iKeyFrame 1 with alarm set gives
			// 0x00000101.
			buffer.putInt ((0xff & fh.iKeyFrame) | ((fh.isAlarmFrame?1:0) << 8 & 0xff00));
			buffer.putInt (fh.iDataType);
			buffer.putInt (fh.iDataSize);
			buffer.putInt (fh.gs_frameRate_samplingRate);
			// Keeps only the low 32 bits of lTime.
			buffer.putInt ((int) (0xffffffffL & fh.lTime));
			buffer.putInt (fh.gs_video_cap);
			buffer.putInt (fh.gs_reserved);
			
			return buffer.array();
		}
	}

	/**
	 * A parsed frame header together with its payload. Width and height are not part of the
	 * 28-byte header; readMediaFrame copies them from the box.
	 */
	public static class GMBFrame extends DATA_HEAD {

		public void parseData (ByteBuffer buffer){
            // Checks before allocating, so a header that claims more bytes than the buffer holds
            // throws instead of reading a partial payload.
            if (iDataSize > buffer.remaining())
                throw new BufferUnderflowException();
            dataBuf = new byte[iDataSize];
            buffer.get(dataBuf);
		}

		public GMBFrame(byte[] data) {
			super(data);
		}

        public byte[] dataBuf;
        public int height;
        public int width;
	}

	public interface OnGosMediaBoxCallback {
		void onNewVideoFrame(GMBFrame frame);
		void onNewAudioFrame(GMBFrame frame);
	}
	
	public GosMediaBox(String pathName, int vwidth, int vheight, int vfps) {
		this(pathName, vwidth, vheight, vfps, DEF_SAMPLINGRATE, DEF_CHANNELS);
	}
	
	public GosMediaBox(String pathName, int vwidth, int vheight, int vfps, final int asamplingRate, final int achannels) {
		this(pathName, vwidth, vheight, vfps, asamplingRate, achannels, false);
	}
	
	/**
	 * Opens no file and leaves ready false. The static get*Info helpers use such an instance as
	 * scratch space for parsing.
	 */
	public GosMediaBox() {
		this(null, 0, 0, 0, 0, 0, true /*Read*/);
	}
	
	public GosMediaBox(String pathName) {
		this(pathName, 0, 0, 0, 0, 0, true /*Read*/);
	}

	/**
	 * Every other constructor ends up here. A null or empty path opens nothing, and a
	 * FileNotFoundException is only logged, leaving no file and ready false, so callers must check
	 * ready.
	 */
	public GosMediaBox(String pathName, int vwidth, int vheight, int vfps, final int asamplingRate, final int achannels,
			boolean bReadOnly) {
		try {
			version = GosMediaBox.VERSION;
			voffset = GosMediaBox.OFFSET_VIDEO;
			aoffset = GosMediaBox.OFFSET_AUDIO;
			meta = GosMediaBox.META;

			ready = false;
			readOnly = bReadOnly;

			if (pathName != null && pathName.length() > 0) {
				if (bReadOnly) {
					mRandomAccessFile = new RandomAccessFile(pathName, "r");
					byte[] box = new byte[GosMediaBox.SIZEOF_BOX];

					try {
						mRandomAccessFile.seek(0);
						// The count returned by read is not checked. After a full read the file
						// pointer sits at byte 256, where the first frame header starts, and
						// readMediaFrame relies on that position.
						mRandomAccessFile.read(box);

						// This parses the bytes into this object. ready ends up true only when
						// the header is valid.
						boolean valid = writeGMHeader(box, 0, this);
						dbg.i("meta=" + GosMediaBox.getMetaInfo(this));

						dbg.i("video=" + GosMediaBox.getVideoInfo(this));

						dbg.i("audio=" + GosMediaBox.getAudioInfo(this));
						// The info strings above are logged even for an invalid header; only the
						// parse result decides ready.
						ready = valid;
					} catch (IOException e) {
						ready = false;
						dbg.e(e);
						e.printStackTrace();
					}
				} else {
					// Mode "rw" keeps any existing content; close later truncates the file right
					// after the last frame written.
					mRandomAccessFile = new RandomAccessFile(pathName, "rw");
					// The lock exists only in write mode, where writeMediaFrame holds it around
					// each header-and-payload pair.
					mLock = new ReentrantLock();
					
					this.vtype = GosMediaBox.VIDEOTYPE_H264;
					this.vwidth = vwidth;
					this.vheight = vheight;
					this.vfps = vfps;
					
					this.atype = GosMediaBox.AUDIOTYPE_AACLC;
					this.asamplingRate =  (int)asamplingRate;
					this.achannels = achannels;
					dbg.i("sssssssssssssssssssssssssssssssss");
					dbg.i("meta=" + GosMediaBox.getMetaInfo(this));
					dbg.i("video=" + GosMediaBox.getVideoInfo(this));
					dbg.i("audio=" + GosMediaBox.getAudioInfo(this));
					// writeHeader refuses to run unless ready is already true, so ready is raised
					// first and then replaced by writeHeader's result.
					ready = true;
					
                    // 写入文件头
                    ready = writeHeader();
				}
			}
		} catch (FileNotFoundException e) {
			dbg.e(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 将文件头写入文件，覆盖前部的文件头数据
	 */
	public boolean writeHeader() {
		boolean ret = false;
		if (ready && !isHeaderWritten) {
			byte[] gmHeader = readGMHeader(this);
			if (mRandomAccessFile != null) {
				try {
					mRandomAccessFile.seek(0);
					mRandomAccessFile.write(gmHeader);
					ret = true;
					isHeaderWritten = true;
				} catch (IOException e) {
					dbg.e(e);
					e.printStackTrace();
				}
			}
		} else {
			dbg.i("not ready or isHeaderWritten");
		}
		return ret;
	}

	/**
	 * Writes iDataSize bytes of the frame's own dataBuf, so dataBuf must hold at least that many
	 * bytes.
	 */
	public final boolean writeGFrame(GMBFrame frame) {
		return writeGFrame(frame, frame.dataBuf, frame.iDataSize);
	}
	
	/**
	 * Rebuilds the 28-byte header from fh and writes it through wirteMediaFrame. That path neither
	 * takes the lock nor updates the timestamp and count fields that close patches into the
	 * header.
	 */
	public final boolean writeGFrame(DATA_HEAD fh, byte[] data, int dataSize) {
		boolean ret = false;
		byte[] buffer = DATA_HEAD.toBytes(fh);
		ret = wirteMediaFrame(buffer, buffer.length, data, dataSize);
		return ret;
	}
	
	/**
	 * Appends the header and then the payload at the current file pointer. Returns false when not
	 * ready, when no file is open, or on an I/O error.
	 */
	public final boolean wirteMediaFrame(byte[] header, int headerSize, byte[] data, int dataSize) {
		boolean ret = false;
		if (!ready)
			return ret;
			try {
				if (mRandomAccessFile != null){
					mRandomAccessFile.write(header, 0, headerSize);
					mRandomAccessFile.write(data, 0, dataSize);
					ret = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				dbg.e(e);
			}

		return ret;
	}

	/**
	 * Reads the next 28 bytes at the current file pointer. Only a -1 result (end of file) or an
	 * I/O error yields null.
	 */
	public final byte[] readMediaHeader() {
		byte[] ret = null;
		int i = 0;
		if (!ready)
			return ret;

		if (mRandomAccessFile != null) {
			try {
				ret = new byte[DATA_HEAD.SIZE];
				i = mRandomAccessFile.read(ret);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (i == -1)
				return null;
		}
		return ret;
	}

	/**
	 * Returns null when not ready, when dataSize is negative, when dataSize exceeds the bytes left
	 * after the pointer, or on an I/O error. For example, with 100 bytes left and dataSize 120 it
	 * returns null without moving the pointer; dataSize 0 gives an empty array.
	 */
	public final byte[] readMediaFrame(int dataSize) {
		byte[] ret = null;
		if (!ready)
			return ret;

		if (mRandomAccessFile != null && dataSize >= 0) {
			try {
				if (dataSize > mRandomAccessFile.length() - mRandomAccessFile.getFilePointer())
					return null;
				ret = new byte[dataSize];
				mRandomAccessFile.read(ret);
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * The order matters here. setLength must use the pointer before reWriteHead seeks around the
	 * header, so the file ends right after the last frame; the counters are then patched in and
	 * the file is closed. In read mode the file is only closed.
	 */
	public void close() {
		try {
			this.ready = false;
			if (mRandomAccessFile != null) {
				if (!readOnly) {
					mRandomAccessFile.setLength(mRandomAccessFile.getFilePointer());
					reWriteHead();
				}
				mRandomAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The counted write path. It reads type and timestamp from the raw header and updates the
	 * matching begin and end timestamps, frame count and payload total. It then writes header and
	 * payload under the lock, so two callers cannot interleave one frame's header with another
	 * frame's payload.
	 */
	public boolean writeMediaFrame(byte[] iDataHeader, int iHeaderSize,
			byte[] iData, int iDataSize) {
		boolean ret = false;
		if (!ready)
			return ret;

		int type = DATA_HEAD.getDataType(iDataHeader);
		int ts = DATA_HEAD.getTimestamp(iDataHeader);

		if (type == DATA_HEAD.DATATYPE_AUDIO) {
			// Zero means no begin timestamp has been seen yet, so the first nonzero timestamp
			// becomes the begin. The end timestamp simply follows the latest frame, whatever order
			// timestamps arrive in.
			if(atsBegin == 0)
				atsBegin = ts;
			atsEnd = ts;
			aframes++;
			abytes += iDataSize;
		} else if (type == 0) {
			if(vtsBegin == 0)
				vtsBegin = ts;
			vtsEnd = ts;
			vframes++;
			vbytes += iDataSize;
		}

		mLock.lock();
		try {
			if (mRandomAccessFile != null) {
				mRandomAccessFile.write(iDataHeader, 0, iHeaderSize);
				mRandomAccessFile.write(iData, 0, iDataSize);
			} else {
				return ret;
			}
		} catch (IOException e) {
			e.printStackTrace();
			dbg.e(e);
			return ret;
		} finally {
			mLock.unlock();
		}
		return true;
	}
	
	/**
	 * Reads one frame at the current file pointer: the header, then a payload of iDataSize bytes.
	 * It returns null at end of file or when the payload would run past the end, so a loop that
	 * calls it until null visits every complete frame in file order.
	 */
	public GMBFrame readMediaFrame() {
		byte[] iDataHeader = readMediaHeader();
		if (iDataHeader == null)
			return null;

		GMBFrame frame = new GMBFrame(iDataHeader);
		// Every frame gets the box-wide dimensions taken from the video block.
		frame.width = vwidth;
		frame.height = vheight;
		dbg.i(frame.iDataType,frame.iDataSize, frame.iKeyFrame, frame.width, frame.height, frame.lTime);
		frame.dataBuf = readMediaFrame(frame.iDataSize);
		if (frame.dataBuf == null) {
			return null;
		}
		return frame;
	}

	/**
	 * Patches only the counters into the header already on disk. Offsets 32 and 36 of each block
	 * hold the begin and end timestamps, and offsets 48 and 56 hold the byte and frame totals, the
	 * same layout readVideoHead and readAudioHead use. All other header fields keep what
	 * writeHeader wrote.
	 */
	private final void reWriteHead() {
		try {
			mRandomAccessFile.seek(voffset + 32);
			mRandomAccessFile.write(Packet.intToByteArray_Little(vtsBegin));
			mRandomAccessFile.write(Packet.intToByteArray_Little(vtsEnd));
			mRandomAccessFile.seek(voffset + 48);
			mRandomAccessFile.write(Packet.longToByteArray_Little(vbytes));
			mRandomAccessFile.write(Packet.longToByteArray_Little(vframes));

			mRandomAccessFile.seek(aoffset + 32);
			mRandomAccessFile.write(Packet.intToByteArray_Little(atsBegin));
			mRandomAccessFile.write(Packet.intToByteArray_Little(atsEnd));
			mRandomAccessFile.seek(aoffset + 48);
			mRandomAccessFile.write(Packet.longToByteArray_Little(abytes));
			mRandomAccessFile.write(Packet.longToByteArray_Little(aframes));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the 256-byte header from the fields, with meta at 0 and the two blocks at the box's
	 * own offsets. An offset that leaves no room for a 96-byte block makes that block's copy fail
	 * and leaves its bytes zero.
	 */
	static public final byte[] readGMHeader(GosMediaBox box){
		byte [] ret = new byte[GosMediaBox.SIZEOF_BOX];
		readMeta(box, ret, 0);
		readVideoHead(box, ret, box.voffset);
		readAudioHead(box, ret, box.aoffset);
		return ret;
	}
	
//**************************************************************************
//	Operations for each part of head
//**************************************************************************
	
	static public final boolean writeGMHeader(byte [] hdr, int bufOffset, GosMediaBox box){
		boolean ret1 = false;
		boolean ret2 = false, ret3 = false;
		
		try {
			ret1 = writeMeta(hdr, bufOffset, box);
			ret2 = writeVideoHead(hdr, bufOffset, box);
			ret3 = writeAudioHead(hdr, bufOffset, box);
		} catch (Exception e) {
			dbg.e(e);
			return false;
		}
		// True when the magic matches and at least one block fits; for example, a valid meta block
		// with a video block that fits and an audio offset that is too large still gives true.
		return ret1 && (ret2 | ret3);
	}

	/**
	 * Copies magic, version, offsets and metaExtra into hdr at bufOffset in little-endian order,
	 * and needs 64 bytes of room. The magic is copied as exactly 16 bytes of box.meta, so meta
	 * must encode to at least 16 bytes.
	 */
	static public final boolean readMeta(GosMediaBox box, byte [] hdr, int bufOffset){
		if(box == null || hdr == null || bufOffset < 0 || hdr.length < bufOffset + SIZEOF_METAHEAD)
		{
			dbg.i("readMeta failed");
			return false;
		}
		
		int off = bufOffset;
		System.arraycopy(box.meta.getBytes(), 0, hdr, bufOffset, SIZEOF_META);
		off += SIZEOF_META;
		System.arraycopy(Packet.intToByteArray_Little(box.version), 0, hdr, off, 4);
		off += 4;
		System.arraycopy(Packet.intToByteArray_Little(box.voffset), 0, hdr, off, 4);
		off += 4;
		System.arraycopy(Packet.intToByteArray_Little(box.aoffset), 0, hdr, off, 4);
		off += 4;
		
		System.arraycopy(box.metaExtra, 0, hdr, off, SIZEOF_METAEXTRA); 
		
		return true;
	}
	
	/**
	 * Returns the 64-byte meta block on its own.
	 */
	static public final byte [] readMeta(GosMediaBox box) {
		if(box == null)
			return null;
		
		byte [] hdr = new byte[GosMediaBox.SIZEOF_METAHEAD];
		readMeta(box, hdr, 0);
		return hdr;
	}

	/**
	 * Serializes the video fields into hdr at these offsets within the block: 0 type, 4 width, 8
	 * height, 12 flags, 16 fps, 20 gop, 24 profile, 32 begin, 36 end, 40 extra, 48 bytes, 56
	 * frames. Bytes 64 to 95 of the block are left untouched.
	 */
	static public final boolean readVideoHead(GosMediaBox box, byte [] hdr, int bufOffset){
		if(box == null || hdr == null || bufOffset < 0 || hdr.length < bufOffset + GosMediaBox.SIZEOF_VIDEOHEAD)
		{
			dbg.i("readVideoHead failed");
			return false;
		}
		
		int off = bufOffset;
        System.arraycopy(Packet.intToByteArray_Little(box.vtype), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vwidth), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vheight), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vflags), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vfps), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vgop), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(box.vprof, 0, hdr, off, GosMediaBox.SIZEOF_VPROFILE);
        off += GosMediaBox.SIZEOF_VPROFILE;
        System.arraycopy(Packet.intToByteArray_Little(box.vtsBegin), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.vtsEnd), 0, hdr, off, 4);
        off += 4;
		System.arraycopy(box.vtsExtra, 0, hdr, off, GosMediaBox.SIZEOF_VTSEXTRA);
		off += GosMediaBox.SIZEOF_VTSEXTRA;
        System.arraycopy(Packet.longToByteArray_Little(box.vbytes), 0, hdr, off, 8);
        off += 8;
        System.arraycopy(Packet.longToByteArray_Little(box.vframes), 0, hdr, off, 8);
		
        return true;
	}
	
	static public final byte [] readVideoHead(GosMediaBox box) {
		if(box == null)
			return null;
		
		byte [] hdr = new byte[GosMediaBox.SIZEOF_VIDEOHEAD];
		readVideoHead(box, hdr, 0);
		return hdr;
	}
	
	/**
	 * Uses the same layout as the video block, with the two reserved ints where width and height
	 * sit, and sampling rate and channels where fps and gop sit.
	 */
	static public final boolean readAudioHead(GosMediaBox box, byte [] hdr, int bufOffset){
		if(box == null || hdr == null || bufOffset < 0 || hdr.length < bufOffset + GosMediaBox.SIZEOF_AUDIOHEAD)
		{
			dbg.i("readAudioHead failed");
			return false;
		}
		int off = bufOffset;
        System.arraycopy(Packet.intToByteArray_Little(box.atype), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.areverse[0]), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.areverse[1]), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.aflags), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.asamplingRate), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.achannels), 0, hdr, off, 4);
        off += 4;

        System.arraycopy(box.aprof, 0, hdr, off, GosMediaBox.SIZEOF_APROFILE);
        off += GosMediaBox.SIZEOF_APROFILE;
        System.arraycopy(Packet.intToByteArray_Little(box.atsBegin), 0, hdr, off, 4);
        off += 4;
        System.arraycopy(Packet.intToByteArray_Little(box.atsEnd), 0, hdr, off, 4);
        off += 4;
		System.arraycopy(box.atsExtra, 0, hdr, off, GosMediaBox.SIZEOF_ATSEXTRA);
		off += GosMediaBox.SIZEOF_ATSEXTRA;
        System.arraycopy(Packet.longToByteArray_Little(box.abytes), 0, hdr, off, 8);
        off += 8;
        System.arraycopy(Packet.longToByteArray_Little(box.aframes), 0, hdr, off, 8);
		
        return true;
	}
	
	static public final byte [] readAudioHead(GosMediaBox box) {
		if(box == null)
			return null;
		
		byte [] hdr = new byte[GosMediaBox.SIZEOF_AUDIOHEAD];
		readAudioHead(box, hdr, 0);
		return hdr;
	}
	
	/**
	 * Decodes the first 16 bytes as UTF-8 and rejects the buffer unless they equal META exactly.
	 * Only then are the version, offsets and 36 extra bytes taken, so a rejected buffer changes
	 * nothing but box.meta.
	 */
	static public final boolean writeMeta(byte [] hdr, int bufOffset, GosMediaBox box){
		if(hdr == null || bufOffset < 0 || box == null || hdr.length < bufOffset + SIZEOF_METAHEAD_FILLED)
		{
			return false;
		}
		
		try {
			box.meta = new String(hdr, bufOffset, SIZEOF_META, "UTF-8");
		} catch (Exception e) {
			dbg.e(e);
			return false;
		}
		if(box.meta == null || !box.meta.equals(META)){
			return false;
		}
		int off = bufOffset;
        off += 16;
		box.version = Packet.byteArrayToInt_Little(hdr, off);
		off += 4;
		box.voffset = Packet.byteArrayToInt_Little(hdr, off);
		off += 4;
		box.aoffset = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        System.arraycopy(hdr, off, box.metaExtra, 0, GosMediaBox.SIZEOF_METAEXTRA);
		
		return true;
	}

	/**
	 * Reads the video block at bufOffset plus box.voffset, so voffset must already hold the value
	 * writeMeta parsed. With the default 64 it reads bytes 64 to 127 of the box.
	 */
	static public final boolean writeVideoHead(byte [] hdr, int bufOffset, GosMediaBox box){
		if(hdr == null || bufOffset < 0 || box == null || box.voffset < 0 || hdr.length < bufOffset + box.voffset + SIZEOF_VIDEOHEAD_FILLED)
		{
			return false;
		}
		
		int off = bufOffset + box.voffset;
        box.vtype = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vwidth = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vheight = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vflags = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vfps = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vgop = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;

        System.arraycopy(hdr, off, box.vprof, 0, GosMediaBox.SIZEOF_VPROFILE);
        off += GosMediaBox.SIZEOF_VPROFILE;
        box.vtsBegin = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.vtsEnd = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
		System.arraycopy(hdr, off, box.vtsExtra, 0, GosMediaBox.SIZEOF_VTSEXTRA);
		off += GosMediaBox.SIZEOF_VTSEXTRA;

        box.vbytes = Packet.byteArrayToLong_Little(hdr, off);
        off += 8;
        box.vframes = Packet.byteArrayToLong_Little(hdr, off);
		
		return true;
	}
	
	/**
	 * Mirrors writeVideoHead at aoffset; with the default 160 it reads bytes 160 to 223.
	 */
	static public final boolean writeAudioHead(byte [] hdr, int bufOffset, GosMediaBox box){
		if(hdr == null || bufOffset < 0 || box == null || box.aoffset < 0 || hdr.length < bufOffset + box.aoffset + SIZEOF_AUDIOHEAD_FILLED)
		{
			return false;
		}
		
		int off = bufOffset + box.aoffset;
        box.atype = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.areverse[0] = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.areverse[1] = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.aflags = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.asamplingRate = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.achannels = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;

        System.arraycopy(hdr, off, box.aprof, 0, GosMediaBox.SIZEOF_APROFILE);
        off += GosMediaBox.SIZEOF_APROFILE;
        box.atsBegin = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
        box.atsEnd = Packet.byteArrayToInt_Little(hdr, off);
        off += 4;
		System.arraycopy(hdr, off, box.atsExtra, 0, GosMediaBox.SIZEOF_ATSEXTRA);
		off += GosMediaBox.SIZEOF_ATSEXTRA;

        box.abytes = Packet.byteArrayToLong_Little(hdr, off);
        off += 8;
        box.aframes = Packet.byteArrayToLong_Little(hdr, off);
		
		return true;
	}

	/**
	 * Parses into a throwaway instance with no file, so no real box is touched; any failing check
	 * in writeMeta yields INVALID-GMBOX.
	 */
	public static final String getMetaInfo(byte [] hdr, int bufOffset){
		GosMediaBox box = new GosMediaBox();
		if(writeMeta(hdr, bufOffset, box)){
			return getMetaInfo(box);
		}
		return "INVALID-GMBOX";
	}
	
	/**
	 * The caller passes voffset in; it is not read from hdr, so the caller chooses where the video
	 * block sits.
	 */
	public static final String getVideoInfo(byte [] hdr, int bufOffset, int voffset){
		if(hdr == null || bufOffset < 0 || voffset < 0)
			return "INVALID-GMBOX";
		
		GosMediaBox box = new GosMediaBox();
		box.voffset = voffset;
		if(writeVideoHead(hdr, bufOffset, box)){
			return getVideoInfo(box);
		}
		return "INVALID-GMBOX";
	}
	
	public static final String getAudioInfo(byte [] hdr, int bufOffset, int aoffset){
		if(hdr == null || bufOffset < 0 || aoffset < 0)
			return "INVALID-GMBOX";
		
		GosMediaBox box = new GosMediaBox();
		box.aoffset = aoffset;
		if(writeAudioHead(hdr, bufOffset, box)){
			return getAudioInfo(box);
		}
		return "INVALID-GMBOX";
	}
	
	/**
	 * Produces a semicolon-separated key:value line for logging. The numeric header fields are
	 * shown in hex, and byte arrays are decoded with the platform default charset.
	 */
	public static final String getMetaInfo(GosMediaBox box){
		if(box == null)
			return "EMPTY-GMBOX";
		
		StringBuilder sb = new StringBuilder();
		sb.append("META:").append(box.meta).append(";");
		sb.append("VERS:").append(Integer.toHexString(box.version)).append(";");
		sb.append("VOFS:").append(Integer.toHexString(box.voffset)).append(";");
		sb.append("AOFS:").append(Integer.toHexString(box.aoffset)).append(";");
		sb.append("MEXT:").append(new String(box.metaExtra)).append(";");
		return sb.toString();
	}
	
	/**
	 * Type and flags are shown in hex; sizes, timestamps and counters in decimal.
	 */
	public static final String getVideoInfo(GosMediaBox box){
		if(box == null)
			return "EMPTY-GMBOX";
		
		StringBuilder sb = new StringBuilder();
		sb.append("VTYPE:").append(Integer.toHexString(box.vtype)).append(";");
		sb.append("VWIDTH:").append(Integer.toString(box.vwidth)).append(";");
		sb.append("VHEIGHT:").append(Integer.toString(box.vheight)).append(";");
		sb.append("VFLAGS:").append(Integer.toHexString(box.vflags)).append(";");
		sb.append("VFPS:").append(Integer.toString(box.vfps)).append(";");
		sb.append("VGOP:").append(Integer.toString(box.vgop)).append(";");
		sb.append("VPROF:").append(new String(box.vprof)).append(";");
		sb.append("VTSBEGIN:").append(Integer.toString(box.vtsBegin)).append(";");
		sb.append("VTSEND:").append(Integer.toString(box.vtsEnd)).append(";");
		sb.append("VTSEXTRA:").append(new String(box.vtsExtra)).append(";");
		sb.append("VBYTES:").append(Long.toString(box.vbytes)).append(";");
		sb.append("VFRAMES:").append(Long.toString(box.vframes)).append(";");
		return sb.toString();
	}
	
	/**
	 * AFPS carries the sampling rate, and ACHANNELS is printed in hex.
	 */
	public static final String getAudioInfo(GosMediaBox box){
		if(box == null)
			return "EMPTY-GMBOX";
		
		StringBuilder sb = new StringBuilder();
		sb.append("ATYPE:").append(Integer.toHexString(box.atype)).append(";");
		sb.append("ARES0:").append(Integer.toString(box.areverse[0])).append(";");
		sb.append("ARES1:").append(Integer.toString(box.areverse[1])).append(";");
		sb.append("AFLAGS:").append(Integer.toString(box.aflags)).append(";");
		sb.append("AFPS:").append(Integer.toString(box.asamplingRate)).append(";");
		sb.append("ACHANNELS:").append(Integer.toHexString(box.achannels)).append(";");
		sb.append("APROF:").append(new String(box.aprof)).append(";");
		sb.append("ATSBEGIN:").append(Integer.toString(box.atsBegin)).append(";");
		sb.append("ATSEND:").append(Integer.toString(box.atsEnd)).append(";");
		sb.append("ATSEXTRA:").append(new String(box.atsExtra)).append(";");
		sb.append("ABYTES:").append(Long.toString(box.abytes)).append(";");
		sb.append("AFRAMES:").append(Long.toString(box.aframes)).append(";");
		return sb.toString();
	}
}
