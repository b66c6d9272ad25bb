/*
 * Reassembles media frames from network packets and classifies each finished frame into one shared
 * ANC_FRAME_INFO. Each packet starts with a 24-byte head of six ints, and its payload is copied
 * into a frame buffer at packet number times 1000. The constructor's bSort flag chooses one of two
 * modes for the object's lifetime. Sorted mode keeps up to 20 frames in slots and hands out the
 * lowest-numbered complete one; unsorted mode builds one frame at a time in a single buffer. The
 * caller calls Open, then GetFrame for each packet; when that returns 0 it calls ParseFrame, which
 * returns frame_info or null. Reset clears the reassembly state and Close drops the buffers.
 */
package android.goscam.media.ipc;

import android.goscam.dbg.dbg;

import com.tutk.IOTC.Packet;

public class CParser {
	
	/************************************************************************/
	//DEFINITION:
	/************************************************************************/
	private FrameInfo m_FrameBuf[] = new CParser.FrameInfo[20];
    /**
     * Set by Open; when true, the first frame accepted by the first-frame gate may be audio as
     * well as an I-frame.
     */
    private boolean m_bAllowAudioFirst = false;
    /**
     * Unsorted mode: the sum of payload sizes copied into m_FrameData for the current frame, not
     * the highest byte offset written.
     */
    private int m_FrameLen = 0;
    
    /**
     * Frame number last handed out by ParseFrame_Sort; slots below it are dropped by
     * GetDisplayFrameIndex, and IsValidData_Sort rejects packets up to 29 frames behind it.
     */
    private int m_LastFrameNum;
    
    /************************************************************************/
    //MEDIA FRAME DATA TYPE:
    /************************************************************************/
    
    /* media codec id */
    public static final  short		MEDIA_CODEC_UNKNOWN        	 =0x0000;
    //video
    public static final  short		MEDIA_CODEC_VIDEO_H263		 =0x4D;
    public static final  short		MEDIA_CODEC_VIDEO_MPEG4		 =0x4C;
    /**
     * Among the video codec ids, GetFrameInfo and GetFrameInfo_NSort map only H264 and MJPEG; any
     * other id gets codec type 0.
     */
    public static final  short		MEDIA_CODEC_VIDEO_H264		 =0x4E;
    public static final  short		MEDIA_CODEC_VIDEO_MJPEG		 =0x4F;
    
    //audio
    public static final  short		MEDIA_CODEC_AUDIO_PCM		 =0x008C;
    public static final  short		MEDIA_CODEC_AUDIO_ADPCM		 =0x008B;
    public static final  short		MEDIA_CODEC_AUDIO_SPEEX		 =0x008D;
    public static final  short		MEDIA_CODEC_AUDIO_MP3		 =0x008E;
    public static final  short		MEDIA_CODEC_AUDIO_G711U		 =0x0089;
    public static final  short		MEDIA_CODEC_AUDIO_G711A		 =0x008A;
    public static final  short		MEDIA_CODEC_AUDIO_G726		 =0x008F;
    /**
     * AAC and G711A are the only audio ids mapped; both tag a frame as live audio
     * (ANC_FRAME_FLAG_A), both in the sorted slots and in the parse code.
     */
    public static final  short		MEDIA_CODEC_AUDIO_AAC		 =0x0088;
    
    /**
     * Used as the "none found yet" start value in getOldestFrameIndex and GetDisplayFrameIndex;
     * every int frame number compares below this long value.
     */
    public static final  long		MAX_TS						 =0xFFFFFFFFL;
    public static final  long		MAX_FRAMENUM			 =0xFFFFFFFFL;			
    
    /**
     * Codec types produced by the parse code; nEncodeType becomes 1, 2 or 10 for DIVX_MPEG4, H264
     * and MS_MPEG4.
     */
    public static final  int		ANC_CAPTURE_COMP_DIVX_MPEG4	 =1;			
    public static final  int		ANC_CAPTURE_COMP_H264		 =2;			
    public static final  int		ANC_CAPTURE_COMP_MPEG2		 =3;			
    public static final  int		ANC_CAPTURE_COMP_MPEG1		 =4;			
    public static final  int		ANC_CAPTURE_COMP_H263		 =5;			
    public static final  int		ANC_CAPTURE_COMP_MJPG		 =6;			
    public static final  int		ANC_CAPTURE_COMP_FCC_MPEG4	 =7;			
    public static final  int		ANC_CAPTURE_COMP_MS_MPEG4	 =8;			
    public static final  int		ANC_CAPTURE_COMP_HIK		 =9;			
    
    /**
     * These match the FRAMEINFO_t.flags byte; the parse code compares the whole byte with 1
     * (I-frame) and 0 (P/B frame).
     */
    public static final  int		IPC_FRAME_FLAG_PBFRAME		 =0x0000;	/* P/B类型帧	*/
    public static final  int		IPC_FRAME_FLAG_IFRAME		 =0x0001;	/* I类型帧		*/
    public static final  int		IPC_FRAME_FLAG_MD			 =0x0002;	/* 移动侦测数据	*/
    public static final  int		IPC_FRAME_FLAG_IO			 =0x0003;	/* 环境侦测		*/
    
    
    /**
     * The first int of every packet head must equal this value, or IsValidData and
     * IsValidData_Sort reject the packet.
     */
    public static final  int		ANC_MAGIC_FLAG				 =0x4567;			
    
    /************************************************************************/
    //FRAME STREAM NETWORK ABSTRACT LAYER:
    /************************************************************************/
    public static final  int		ANC_NET_PACKET_MAX_SIZE		 =1024;			
    /**
     * Payload stride: packet n's data is copied to offset n * 1000 in the frame buffer whatever
     * its real size, e.g. packet 3 lands at 3000.
     */
    public static final  int		ANC_NET_PACKET_DATA_SIZE	 =1000;			
    /**
     * 0x24000 = 147456 bytes; this is both the size of every frame buffer and the bound in the
     * validity checks. Packet 147 with 456 bytes ends exactly at 147456 and is still allowed.
     */
    public static final  int		ANC_MAX_FRAME_LEN			 =0x24000;	/* max frame length	*/
    /**
     * The copy code uses ANC_FRAME_HEAD_SIZE, which is also 24, as the payload's start offset
     * inside each packet.
     */
    public static final  int		ANC_NET_PACKET_HEAD_SIZE	 =24;			
    
    /************************************************************************/
    //FRAME CONST DATA:
    /************************************************************************/
    public static final  int		ANC_FRAME_HEAD_SIZE			 =24;				/* size of media stream frame header */
    
    /**
     * Of these, the parse code assigns only VIDEO and AUDIO to frame_info.nType.
     */
    public static final  int		ANC_FRAME_TYPE_VIDEO		 =1;			
    public static final  int		ANC_FRAME_TYPE_AUDIO		 =2;			
    public static final  int		ANC_FRAME_TYPE_DATA			 =3;			
    public static final  int		ANC_FRAME_TYPE_AUDIO_REC	 =4;				/* record audio frame	*/
    public static final  int		ANC_FRAME_TYPE_AUDIO_LIVE	 =5;				/* record live frame	*/
    public static final  int		ANC_FRAME_TYPE_DATA_TEXT	 =6;			
    public static final  int		ANC_FRAME_TYPE_DATA_INTL	 =7;			
    public static final  int		ANC_FRAME_TYPE_UNKNOWN		 =0x00;			
    
    /**
     * Values stored in frame_info.nSubType for video frames.
     */
    public static final  int		ANC_FRAME_TYPE_VIDEO_I_FRAME =0x00;			
    public static final  int		ANC_FRAME_TYPE_VIDEO_P_FRAME =0x01;			
    public static final  int		ANC_FRAME_TYPE_VIDEO_B_FRAME =0x02;			
    public static final  int		ANC_FRAME_TYPE_VIDEO_S_FRAME =0x03;			
    
    public static final  int		SIZEOF_ANC_NET_PACKET_HEAD	 =24;			
    
    public static final  int		ANC_AUDIO_PCM_ULAW			 =1;			
    public static final  int		ANC_AUDIO_PCM_ALAW			 =3;			
    public static final  int		ANC_AUDIO_G722				 =2;			
    public static final  int		ANC_AUDIO_G726				 =5;			
    public static final  int		ANC_AUDIO_ADPCM				 =6;			
    public static final  int		ANC_AUDIO_AAC				 =4;			
    
    public static final  int		ANC_STREAM_UNKNOWN			 =0;			
    public static final  int		ANC_STREAM_MPEG4			 =1;			
    public static final  int		ANC_STREAM_H264				 =2;			
    public static final  int		ANC_STREAM_ANCPT			 =3;			
    public static final  int		ANC_STREAM_NEW				 =4;			
    public static final  int		ANC_STREAM_HB				 =5;			
    public static final  int		ANC_STREAM_AUDIO			 =6;			
    public static final  int		ANC_STREAM_PS				 =7;			
    public static final  int		ANC_STREAM_ANCSTD			 =8;			
    public static final  int		ANC_STREAM_ASF				 =9;			
    public static final  int		ANC_STREAM_HIK				 =10;			
    
    /**
     * Unsorted mode rejects a frame that arrives 1 to 29 numbers behind the expected one and
     * treats 30 or more behind as a fresh start; sorted mode uses the literal 30 the same way.
     */
    public static final  int		FRAME_MAX_DRIFT				 =30;			
    public static final  int		FRAME_NUM_DISPLAY			 =10;			
    public static final  int		FRAME_NUM_STORE				 =20;			
    
    /************************************************************************/
    //ERROR CODE:
    /************************************************************************/
    public static final  int		ERR_GETFRM_MORE				 =1;			
    /**
     * GetFrame returns 0 when a frame can be parsed and ERR_FRM_NOT_END when more packets are
     * needed; the negative codes are failures.
     */
    public static final  int		ERR_INVALID_DATA			 =-1;			/* 无效帧数据				*/
    public static final  int		ERR_NOT_FRM_HEAD			 =-2;			
    public static final  int		ERR_FRM_NOT_END				 =-3;			/* 需要更多帧数据			*/
    public static final  int		ERR_GETFRM_ERR				 =-4;			/* 组帧出错					*/
    public static final  int		ERR_NOT_OPEN				 =-5;			/* 未打开组帧功能			*/
    public static final  int		ERR_ALREADY_OPENED			 =-6;			/* 组帧功能已打开			*/    
    public static final  int		ERR_MEM_ALLOC_FAIL			 =-7;			
    public static final  int		ERR_NULL_DATA				 =-8;			
    /**
     * Internal frame-type tags stored in FrameInfo.nFrameType and computed in GetFrameInfo; all
     * are below 16, so the & 0x0F masks leave them unchanged.
     */
    public static final  int		ANC_FRAME_FLAG_REC_A		 =10;			/* 录像数据					*/
    public static final  int		ANC_FRAME_FLAG_VP			 =11;			/* 视频P帧					*/
    public static final  int		ANC_FRAME_FLAG_A			 =13;			/* 实时监控数据				*/
    public static final  int		ANC_FRAME_FLAG_VI			 =14;			/* 视频I帧					*/
    /**
     * Every assembled frame begins with a FRAMEINFO_t of this size, so the full frame length is
     * nByteNum + 24.
     */
    public static final  int		SIZEOF_FRAMEINFO_T			 =24;			/* 帧信息头长度				*/
    /**
     * The single result object: ParseFrame returns this same instance each time, so the next parse
     * overwrites it. Its pHeader points at the slot or frame buffer itself, not at a copy.
     */
    private CParser.ANC_FRAME_INFO frame_info;
    
    /**
     * Only bSort is stored; the callback and userParam are not kept. Open must still run before
     * any packet is accepted.
     */
    public CParser(ANC_SP_CALLBACK callback, long userParam, boolean bSort)
    {
        m_bSort = bSort;
        frame_info = new ANC_FRAME_INFO();
    }
    
    /**
     * Files one packet into a slot: a slot with the same frame number, else a free slot, else an
     * evicted one. Only packet 0 carries the FRAMEINFO_t, so frame length, type and timestamp are
     * set only when that packet arrives. It returns 0 once more than 10 of the 20 slots are in
     * use, so readiness depends on how full the buffer is, not on any one frame being complete.
     */
    private int GetFrame_Sort(byte[] packet, int len) {
    	if (!m_bOpened)/* 未open*/
        {
    		return ERR_NOT_OPEN;
        }
    	
        // The head is decoded from bytes 0-23 of the packet; len is passed on but not used by the
        // check.
        ANC_NET_PACKET_HEAD PacketHead = new ANC_NET_PACKET_HEAD(packet);
        if (IsValidData_Sort(PacketHead, len) == ERR_INVALID_DATA)/* 丢包等错误*/
        {
            return ERR_INVALID_DATA;
        }
        
        int i = 0; 
        boolean bFound = false;
        // First pass: look for a slot already collecting this frame number.
        for (i = 0; i < 20; i++)
        {
            if ((m_FrameBuf[i].bUsed == 1) && (m_FrameBuf[i].nFrameNo == PacketHead.nFrameNo))
            {
                // Placing by packet number lets packets arrive out of order; nRecvSize is a
                // running sum, so a duplicated packet is counted twice.
                System.arraycopy(packet, ANC_FRAME_HEAD_SIZE, m_FrameBuf[i].pbuf, PacketHead.nPakcetNo * ANC_NET_PACKET_DATA_SIZE, PacketHead.nBufferSize);
                m_FrameBuf[i].nRecvSize += PacketHead.nBufferSize;

                // An nFrameLength of 0 means packet 0 has not been seen; GetDisplayFrameIndex
                // skips such slots.
                if (((m_FrameBuf[i].nFrameLength == 0) && (PacketHead.nPakcetNo == 0)))
                /* 有这个包的包头				*/
                {               	
                    FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);
                    // Example: nByteNum 5000 gives nFrameLength 5024; the slot is complete once
                    // nRecvSize reaches 5024.
                    m_FrameBuf[i].nFrameLength = pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T;

                    // The codec check runs first and the flags then override it: AAC with flags 0
                    // becomes VP, while AAC with flags 2 stays A.
                    int nFrameFlag = 0;
                    if ((pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_AAC) || (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_G711A))
                    /* 用户直播音频数据		*/
                    {
                        nFrameFlag = CParser.ANC_FRAME_FLAG_A;
                    }

                    if (pFrmInfo.flags == (byte) 1)
                    {
                    	nFrameFlag = CParser.ANC_FRAME_FLAG_VI;
                    }
                    else if (pFrmInfo.flags == (byte) 0)
                    {
                    	nFrameFlag = CParser.ANC_FRAME_FLAG_VP;
                    }

                    m_FrameBuf[i].nFrameType = nFrameFlag;
                    
                    // The oversize slot is only marked free; later packets with the same frame
                    // number no longer match it and open a new slot.
                    if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN)
                    {
                        dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]", m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                        m_FrameBuf[i].bUsed = 0;/* 超长帧丢弃*/
                    }
                    
                    m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp;                   
                    
                    if((nFrameFlag == ANC_FRAME_FLAG_A) ||(nFrameFlag == ANC_FRAME_FLAG_REC_A))
                    {
                    	// Audio frames have their slot timestamp moved back by 5, e.g. 1000
                    	// becomes 995.
                    	m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp - 5;
                    }
                 
                }
                // Setting bFound keeps the second pass from opening another slot for this packet.
                bFound = true;
                break;
            }
        }
        
        int nRecvFrmNum = 0;
        
        if (!bFound)
        {
            // Second pass: the first free slot starts a new frame with this packet.
            for (i = 0; i < 20; i++)
            {
                if (m_FrameBuf[i].bUsed == 0)
                /* 有空闲空间，组成一个新帧*/
                {
                    System.arraycopy(packet, ANC_FRAME_HEAD_SIZE, m_FrameBuf[i].pbuf, PacketHead.nPakcetNo * ANC_NET_PACKET_DATA_SIZE, PacketHead.nBufferSize);
                    // The received size is assigned rather than added, because the slot may hold
                    // leftover counters from a freed frame.
                    m_FrameBuf[i].nRecvSize = PacketHead.nBufferSize;
                    m_FrameBuf[i].nFrameNo = PacketHead.nFrameNo;
                    m_FrameBuf[i].nFrameLength = 0;
                    m_FrameBuf[i].nFrameType = 0;
                    m_FrameBuf[i].bUsed = 1;
                    /* 先进这一帧*/

                    if (((m_FrameBuf[i].nFrameLength == 0) && (PacketHead.nPakcetNo == 0)))
                    {
                        // The length was just set to 0, so this branch runs exactly when the
                        // opening packet is packet 0.
                        FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);
                        m_FrameBuf[i].nFrameLength = pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T;

                        int nFrameFlag = 0;
                        if ((pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_AAC) || (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_G711A))
                        /* 用户直播音频数据		*/
                        {
                            nFrameFlag = CParser.ANC_FRAME_FLAG_A;
                        }

                        if (pFrmInfo.flags == (byte) 1)
                        {
                        	nFrameFlag = CParser.ANC_FRAME_FLAG_VI;
                        }
                        else if (pFrmInfo.flags == (byte) 0)
                        {
                        	nFrameFlag = CParser.ANC_FRAME_FLAG_VP;
                        }
                        
                        m_FrameBuf[i].nFrameType = nFrameFlag;
                        
                        if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN)
                        {
                            dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]", m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                            m_FrameBuf[i].bUsed = 0;/* 超长帧丢弃*/
                        }

                        m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp;

                        if (((nFrameFlag == CParser.ANC_FRAME_FLAG_A) ||(nFrameFlag == CParser.ANC_FRAME_FLAG_REC_A)))
                        {
                        	m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp - 5;
                        }	      
                    }
                    break;
                }
            }
            
            // The loop ran to the end, so every slot is in use and one must be evicted.
            if (i == 20)
            /* 20帧都有了，删除最旧的帧*/
            {
                i = getOldestFrameIndex();
                  
                if(i == -1)
                {
                  // -7 has the value of ERR_MEM_ALLOC_FAIL, and the packet is dropped.
                  return -7;
                }
                dbg.w(String.format("getOldestFrameIndex: obsolete frame[nFrameType=%d,No=%d, nFrameLength=%d, nRecvSize=%d] !!!", m_FrameBuf[i].nFrameType, m_FrameBuf[i].nFrameNo, m_FrameBuf[i].nFrameLength, m_FrameBuf[i].nRecvSize));
                /*下面为该帧添加第一包数据*/
                System.arraycopy(packet, ANC_FRAME_HEAD_SIZE, m_FrameBuf[i].pbuf, PacketHead.nPakcetNo * ANC_NET_PACKET_DATA_SIZE, PacketHead.nBufferSize);
                // The evicted slot's counters are replaced, not added to, since its old frame is
                // gone.
                m_FrameBuf[i].nRecvSize = PacketHead.nBufferSize;
                m_FrameBuf[i].nFrameNo = PacketHead.nFrameNo;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].bUsed = 1;

                if (((m_FrameBuf[i].nFrameLength == 0) && (PacketHead.nPakcetNo == 0)))
                {
                    FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(m_FrameBuf[i].pbuf, 0);

                    m_FrameBuf[i].nFrameLength = pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T;

                    int nFrameFlag = 0;
                    if (pFrmInfo.codec_id == MEDIA_CODEC_AUDIO_AAC || pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_G711A)
                    /* 用户直播音频数据*/
                    {
                        nFrameFlag = CParser.ANC_FRAME_FLAG_A;
                    }

                    if (pFrmInfo.flags == (byte) 1)
                    {
                    	nFrameFlag = CParser.ANC_FRAME_FLAG_VI;
                    }
                    else if (pFrmInfo.flags == (byte) 0)
                    {
                    	nFrameFlag = CParser.ANC_FRAME_FLAG_VP;
                    }
                    
                    m_FrameBuf[i].nFrameType = nFrameFlag;

                    if (m_FrameBuf[i].nFrameLength >= ANC_MAX_FRAME_LEN)
                    {
                        dbg.i(String.format("GetFrame_Sort: frame length[%d] is more than limit[%d]", m_FrameBuf[i].nFrameLength, ANC_MAX_FRAME_LEN));
                        m_FrameBuf[i].bUsed = 0;/* 超长帧丢弃*/
                    }

                    m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp;
                    if ((nFrameFlag == CParser.ANC_FRAME_FLAG_A) ||(nFrameFlag == CParser.ANC_FRAME_FLAG_REC_A))
                    {
                    	m_FrameBuf[i].nTimestamp = pFrmInfo.timestamp - 5;
                    }
                }
            }
        }
                
        /* GET FRAME NUMBER */
        for (i = 0; i < 20; i++)
        {
            // Counts occupied slots, including ones still missing packets.
            if (m_FrameBuf[i].bUsed == 1)
            {
                nRecvFrmNum++;
            }
        }
        // Example: 11 used slots returns 0 and 10 returns ERR_FRM_NOT_END, so about half the
        // buffer stays filled for reordering before frames are handed out.
        if (nRecvFrmNum > (20 / 2))
        {
            return 0;
        }
        else
        {
            return ERR_FRM_NOT_END;
        }
    }
    
    /**
     * Fixed by the constructor; picks the sorted or unsorted path in GetFrame, ParseFrame, Reset,
     * Close and Open.
     */
    private boolean m_bSort;
    private boolean m_bOpened = false;
    /**
     * Stays true until the first-frame gate in GetFrameInfo accepts a frame; until then frames are
     * discarded with -1.
     */
    private boolean m_bfirstFrm = true;

    /**
     * Unsorted mode's expected packet and frame numbers; -1 means no packet has been seen since
     * Open or Reset, or since an overflow.
     */
    private int m_expPacketNo = -1;
    private int m_expFrameNo = -1;
    /**
     * Per-packet entry point; when it returns 0, ParseFrame should follow to take out the frame.
     */
    public int GetFrame(byte[] packet, int len)
    {
        if (m_bSort)
        {
            return GetFrame_Sort(packet, len);
        }
        else
        {
            return GetFrame_NSort(packet, len);
        }
    }

    /**
     * Returns the shared frame_info, or null when the parser is closed or no valid frame could be
     * produced.
     */
    public CParser.ANC_FRAME_INFO ParseFrame()
    {
        if (!m_bOpened)/* 未打开组帧功能		*/
        {
            return null;
        }
        
        int ret = 0;
        if (m_bSort)
        {
        	// A return of 1 means the chosen frame failed classification and its slot was freed;
        	// the loop moves on to the next complete frame and ends once none is left, because
        	// GetDisplayFrameIndex then yields -1.
        	do{
                ret = ParseFrame_Sort();
        	}while(ret==1);
        }
        else
        {
            ret = ParseFrame_NSort();
        }

        if (ret != 0)/* 视频数据错误			*/
        {
            return null;
        }

        return frame_info;
    }
    
    /**
     * Frees every used slot whose frame number is below the frame just output, e.g. after frame
     * 50, slots holding 48 and 49 are cleared.
     */
    private void ObsoleteFrame_Sort(int nCurRcvFrameNo)
    {
    	int i = 0;
    	for (i = 0; i < 20; i++)
    	{
    		if (m_FrameBuf[i].bUsed == 1)
    		{
    			if (m_FrameBuf[i].nFrameNo < nCurRcvFrameNo)
    			{
    				dbg.w(String.format("ObsoleteFrame_Sort: obsolete frame[nFrameType=%d, No=%d, nFrameLength=%d, nRecvSize=%d] !!!", m_FrameBuf[i].nFrameType, m_FrameBuf[i].nFrameNo, m_FrameBuf[i].nFrameLength, m_FrameBuf[i].nRecvSize));
    				m_FrameBuf[i].bUsed = 0;
                    m_FrameBuf[i].nFrameNo = 0;
                    m_FrameBuf[i].nFrameLength = 0;
                    m_FrameBuf[i].nFrameType = 0;
                    m_FrameBuf[i].nRecvSize = 0;
                    m_FrameBuf[i].nTimestamp = 0;
    			}
    		}
    	}
    	return;
    }
    
    /**
     * Checks the magic value, then that the payload fits the frame buffer, then lateness. With
     * m_LastFrameNum at 100, frame 80 is rejected and frame 50 passes this check. psize is not
     * read.
     */
    private int IsValidData_Sort(ANC_NET_PACKET_HEAD PacketHead,int psize)
    {    	
        if (PacketHead.nNetFlag!= CParser.ANC_MAGIC_FLAG)
        {
        	dbg.e("nNetFlag=%0x error\r\n",PacketHead.nNetFlag);
            return ERR_INVALID_DATA;
        }

        // The long cast keeps packetNo * 1000 from overflowing int before it is compared, so a
        // huge packet number cannot wrap into range.
        if (PacketHead.nPakcetNo < 0 || PacketHead.nBufferSize < 0 || (long) PacketHead.nPakcetNo * ANC_NET_PACKET_DATA_SIZE + PacketHead.nBufferSize > ANC_MAX_FRAME_LEN)/* 包超出帧缓冲区*/
        {
            return ERR_INVALID_DATA;
        }

        if (PacketHead.nFrameNo < m_LastFrameNum)
        {
            if (m_LastFrameNum - PacketHead.nFrameNo < 30)
            /* 正常帧偏差				*/
            {
            	dbg.e("frame[%d] is later than last frame[%d]\r\n",PacketHead.nFrameNo, m_LastFrameNum);
                return ERR_INVALID_DATA;
            }
        }
        return 0;
    }
    
    /**
     * Returns 0 with frame_info filled, 1 when the selected frame was rejected by GetFrameInfo and
     * discarded, or a negative error.
     */
    int ParseFrame_Sort()
    {
        if (!m_bOpened)/* 未打开组帧功能			*/
        {
            return CParser.ERR_NOT_OPEN;
        }

        int iIndex = GetDisplayFrameIndex();
        if (iIndex < 0)
        {
            return CParser.ERR_GETFRM_ERR;
        }
        if (m_FrameBuf[iIndex].bUsed == 1)
        {
            if (GetFrameInfo(m_FrameBuf[iIndex].pbuf, m_FrameBuf[iIndex].nFrameLength) == 0)
            {
                // m_LastFrameNum is updated before ObsoleteFrame_Sort so older slots are cleared.
                // The output slot is then freed, but its pbuf still holds the data
                // frame_info.pHeader points to until a new packet reuses the slot.
                frame_info.nRequence = m_FrameBuf[iIndex].nFrameNo;

                /*更新最近一帧序列号*/
                m_LastFrameNum = m_FrameBuf[iIndex].nFrameNo;
                /*清除无效帧数据*/
                ObsoleteFrame_Sort(m_FrameBuf[iIndex].nFrameNo);
                /* 设置显示帧为空闲*/
                m_FrameBuf[iIndex].bUsed = 0;
                m_FrameBuf[iIndex].nFrameNo = 0;
                m_FrameBuf[iIndex].nFrameLength = 0;
                m_FrameBuf[iIndex].nFrameType = 0;
                m_FrameBuf[iIndex].nRecvSize = 0;
                m_FrameBuf[iIndex].nTimestamp = 0;
            }
            else
            {
                // A rejected frame frees its slot without advancing m_LastFrameNum.
                m_FrameBuf[iIndex].bUsed = 0;
                m_FrameBuf[iIndex].nFrameNo = 0;
                m_FrameBuf[iIndex].nFrameLength = 0;
                m_FrameBuf[iIndex].nFrameType = 0;
                m_FrameBuf[iIndex].nRecvSize = 0;
                m_FrameBuf[iIndex].nTimestamp = 0;
                
                return 1;
            }
        }
        else
        {
            return CParser.ERR_GETFRM_ERR;
        }
        return 0;
    }

    /**
     * Maps codec id to a codec type and flags to a frame type, applies the first-frame gate,
     * checks that the codec fits the type, then fills frame_info. Returns 0 or -1 (the value of
     * ERR_INVALID_DATA).
     */
    int GetFrameInfo(byte[] pHeader,int nLength)
    {
    	final FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(pHeader, 0);
        int nFrameType = 0;
        int nCodecType = 0;

        if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_VIDEO_H264)
        {
        	nFrameType = 0;
        	nCodecType = CParser.ANC_CAPTURE_COMP_H264;
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_VIDEO_MJPEG)
        {
        	nFrameType = 0;
        	nCodecType = CParser.ANC_CAPTURE_COMP_MJPG;
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_AAC)
        {
        	nFrameType = CParser.ANC_FRAME_FLAG_A;
            nCodecType = CParser.ANC_AUDIO_AAC;	
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_G711A)
        {
        	nFrameType = CParser.ANC_FRAME_FLAG_A;
        	nCodecType = CParser.ANC_AUDIO_PCM_ALAW;
        }
        else
        {
        	nFrameType = 0;
        	nCodecType = 0;
        }

        // Flags 1 and 0 override any audio tag. So an AAC frame with flags 0 becomes VP with codec
        // type 4 and is later rejected, because 4 is not a video codec type.
        if (pFrmInfo.flags == (byte) 1)
        {
            nFrameType = CParser.ANC_FRAME_FLAG_VI;
        }
        else if (pFrmInfo.flags == (byte) 0)
        {
            nFrameType = CParser.ANC_FRAME_FLAG_VP;
        }

        // 标识第一帧数据的获取状态。
        if (m_bfirstFrm) 
        {
            // Before the first accepted frame, anything other than an I-frame (or audio, when
            // allowed) returns -1 without touching frame_info.
            if (m_bAllowAudioFirst) {
                int nFrmType = nFrameType&0x0F;
                if ( nFrmType == CParser.ANC_FRAME_FLAG_A || nFrmType == CParser.ANC_FRAME_FLAG_REC_A){
                    m_bfirstFrm = false;
                }else if( (nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VI ){
                    dbg.e("GetFrameInfo: I-Frame\r\n");
                    m_bfirstFrm = false;
                }else
                    return -1;
            }else if( (nFrameType&0x0F) != CParser.ANC_FRAME_FLAG_VI ){
                return -1;
            }else{
                dbg.e("GetFrameInfo: I-Frame\r\n");
                m_bfirstFrm = false;
            }
        }
        
        // Frame-type tags fit in four bits, so masking keeps the value as it is.
        int nHigh = (nFrameType&0x0F);
        // Video types need codec type 1, 2 or 8, and audio types need 1, 2, 3, 4 or 6; other types
        // pass here and fail the next check. The constants overlap: MJPG is 6, so an MJPEG I-frame
        // is rejected as a codec error.
        if((!(nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) || nCodecType==CParser.ANC_CAPTURE_COMP_DIVX_MPEG4 || nCodecType==CParser.ANC_CAPTURE_COMP_H264 || nCodecType==CParser.ANC_CAPTURE_COMP_MS_MPEG4) 
                && (!(nHigh == CParser.ANC_FRAME_FLAG_REC_A || nHigh == CParser.ANC_FRAME_FLAG_A) || nCodecType ==CParser.ANC_AUDIO_G722 || nCodecType==CParser.ANC_AUDIO_PCM_ULAW || nCodecType==CParser.ANC_AUDIO_PCM_ALAW ||nCodecType==CParser.ANC_AUDIO_ADPCM||nCodecType==CParser.ANC_AUDIO_AAC))
        {
            // Rejects frame types other than VI, VP, REC_A and A, e.g. type 0 from an unknown
            // codec with flags 2.
            if ((nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) 
                ||(nHigh == CParser.ANC_FRAME_FLAG_REC_A || nHigh == CParser.ANC_FRAME_FLAG_A) )
            {
               // The payload size excludes the 24-byte frame header, e.g. 5024 gives 5000.
               int nFrameSize = nLength - SIZEOF_FRAMEINFO_T;

                frame_info.pHeader = pHeader;
                frame_info.nLength = nLength;
                frame_info.nFrameLength = nFrameSize;

                if(nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) /* 组帧I|P|B帧*/
                {
                    // The check above lets through only video codec types 1, 2 or 8, so one of
                    // these branches always sets nEncodeType.
                    if (nCodecType == CParser.ANC_CAPTURE_COMP_DIVX_MPEG4)
                    {
                        frame_info.nEncodeType = 1;
                    }
                    else if(nCodecType == CParser.ANC_CAPTURE_COMP_H264)
                    {
                        frame_info.nEncodeType = 2;
                    }
                    else if(nCodecType == CParser.ANC_CAPTURE_COMP_MS_MPEG4)
                    {
                        frame_info.nEncodeType = 10;
                    }
                	
                    frame_info.nType = CParser.ANC_FRAME_TYPE_VIDEO;
                    if( (nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VI ){				
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_I_FRAME;
                    }else if((nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VP ){
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_P_FRAME;
                    }else{
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_B_FRAME;
                    }
                }
                else if(nHigh == CParser.ANC_FRAME_FLAG_REC_A) /* 组帧录像数据*/
                {
                    frame_info.nType = CParser.ANC_FRAME_TYPE_AUDIO;
                    frame_info.nSubType = CParser.ANC_FRAME_TYPE_AUDIO_REC;
                }
                else /* 组帧实时监控数据*/
                {
                    frame_info.nType = CParser.ANC_FRAME_TYPE_AUDIO;
                    frame_info.nSubType = CParser.ANC_FRAME_TYPE_AUDIO_LIVE;
                }

                // Only ULAW, ADPCM and ALAW set the audio format; for other frames these fields
                // keep their earlier values, or zero after Reset.
                if(( nCodecType == CParser.ANC_AUDIO_PCM_ULAW ) ||(nCodecType==CParser.ANC_AUDIO_ADPCM))
                {
                    frame_info.nChannels = 1;
                    frame_info.nBitsPerSample = 16;
                    frame_info.nSamplesPerSecond = 8000;
                }
                else if( nCodecType == CParser.ANC_AUDIO_PCM_ALAW )
                {
                    frame_info.nChannels = 1;
                    frame_info.nBitsPerSample = 16;
                    frame_info.nSamplesPerSecond = 8000;
                }

                // Uses the header timestamp, not the slot's nTimestamp with its audio shift of 5.
                frame_info.nTimeStamp = pFrmInfo.timestamp;
            }
            else
            {
                dbg.e("GetFrameInfo: nFrameType = %d error\r\n",nFrameType);
                dbg.e("codec_id = %d,flags = %d,cam_index = %d,onlineNum = %d,nByteNum = %d\r\n",pFrmInfo.codec_id,pFrmInfo.flags,pFrmInfo.cam_index,pFrmInfo.onlineNum,pFrmInfo.nByteNum);
                return ERR_INVALID_DATA;
            }
        }
        else
        {
            dbg.e("GetFrameInfo: nCodecType[%x] error\r\n",nCodecType);
            return ERR_INVALID_DATA;
        }
        return 0;
    }
    /**
     * Clears the first-frame gate and the expected numbers, replaces frame_info so a reference
     * returned earlier is no longer updated, and clears slot or accumulator state. The buffers and
     * the open flag are kept.
     */
    public int Reset()
    {
    	m_bfirstFrm = true;	
    	m_expPacketNo = -1;
    	m_expFrameNo  = -1;
    	if (frame_info != null)
    	{
    		frame_info.release();
    		frame_info = null;
    	}
        frame_info = new ANC_FRAME_INFO();
        
        if (m_bSort)
        {
            m_LastFrameNum = 0;
            int i = 0;
            for (i = 0; i < 20; i++)
            {
                m_FrameBuf[i].bUsed = 0;
                m_FrameBuf[i].nFrameNo = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nRecvSize = 0;
                m_FrameBuf[i].nTimestamp = 0;
            }
        }
        else
        {
        	m_FrameLen    = 0;
        	m_gotFrameHead = 0;
        	m_gotFrameTail = 0;
        }
        return 0;
    }
    
    /**
     * Drops the frame buffers and marks the parser closed; Open must run again before use, and in
     * sorted mode it creates fresh slots.
     */
    public int Close()
    {
        if (m_bSort)
        {
        	int i = 0;
        	for (i = 0; i < 20; i++)
        		m_FrameBuf[i].pbuf = null;
        }
        else
        {
        	if (m_FrameData != null)
        		m_FrameData = null;
        }
        
        m_bOpened = false;
    	return 0;
    }
    
    /**
     * Unsorted mode: set to 1 once packet 0, or the last packet, of the current frame has been
     * copied.
     */
    private int m_gotFrameHead = 0;
    private int m_gotFrameTail = 0;
    /**
     * Returns ERR_INVALID_DATA, 1 when a new frame starts (the caller resets accumulation), or 0
     * for another packet of the current frame. With the expected frame at 100: 101 gives 1, 100
     * gives 0, 90 is rejected, 60 gives 1.
     */
    private int IsValidData(ANC_NET_PACKET_HEAD head, int psize)
    {
		if (head.nNetFlag != CParser.ANC_MAGIC_FLAG)
        {
			
        	dbg.e(String.format("IsValidData: nNetFlag=%x error", head.nNetFlag));
            return ERR_INVALID_DATA;
        }

		if (head.nPakcetNo < 0 || head.nBufferSize < 0 || (long) head.nPakcetNo * ANC_NET_PACKET_DATA_SIZE + head.nBufferSize > ANC_MAX_FRAME_LEN)/* 包超出帧缓冲区*/
		{
			return ERR_INVALID_DATA;
		}
		
		if (m_expFrameNo == -1)
		{
			// first frame coming
			m_expFrameNo  = head.nFrameNo;
			m_expPacketNo = 0;
			return 1;
		}
		
		if (m_expFrameNo < head.nFrameNo)
		{
			// next frame coming
			m_expFrameNo  = head.nFrameNo;
			m_expPacketNo = 0;
			return 1;
		}
		else if (m_expFrameNo > head.nFrameNo)
		{
			// later than expected
        	dbg.i(String.format("frame lost--> exp=[%d,%d]->[%d,%d]", m_expFrameNo, m_expPacketNo, head.nFrameNo, head.nPakcetNo));
        	// A gap under FRAME_MAX_DRIFT counts as a late straggler; a larger gap is taken as the
        	// stream starting again.
        	if (m_expFrameNo - head.nFrameNo < FRAME_MAX_DRIFT)
        	{
        	    dbg.e("IsValidData: frame drift");
        	    return ERR_INVALID_DATA;
        	}
		    
			m_expFrameNo  = head.nFrameNo;
		    m_expPacketNo = 0;
		    return 1;
		}
		else
		{
			// current frame packet coming
			m_expPacketNo = head.nPakcetNo + 1;
		
			// m_expPacketNo is recorded and appears in the frame-lost log, but arrival order
			// within a frame is not enforced.
			return 0;
		}
    }
    
    /**
     * Needs both the first and the last packet, then accepts the frame if more than half of its
     * declared length has arrived. Example: declared 5024 with 3000 received gives 3000 > 2512,
     * which is true, though a size mismatch is logged.
     */
    private boolean IsFrameEnd(byte[] pData)
    {
    	
    	if ((m_gotFrameHead == 0) || (m_gotFrameTail == 0))
    		return false;
    	
    	FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(m_FrameData, 0);
    	if (m_FrameLen != pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T)
    	{
    		dbg.i(String.format("frame crupt [exp=%d]-[%d]", pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T, m_FrameLen));
    	}
    	
    	if (m_FrameLen > (pFrmInfo.nByteNum + CParser.SIZEOF_FRAMEINFO_T) / 2)
    		return true;
    	else
    		return false;
    }

	/**
	 * Reads the same buffer-size field at offset 20 that head.nBufferSize holds.
	 */
	private int GetDataLen(byte[] data)
    {
    	return ANC_NET_PACKET_HEAD.getBufferSize(data);
    }

    /**
     * Allocates the buffers for the chosen mode. Sorted mode replaces all 20 slots, each with its
     * own 147456-byte buffer (2949120 bytes in total). The first-frame gate and frame_info are
     * left as they were; Reset clears them.
     */
    public int	Open(boolean bAllowAudioFirst)
    {
        m_bAllowAudioFirst = bAllowAudioFirst;
        if (m_bSort)
        {
            m_LastFrameNum = 0;

            if (m_FrameBuf == null)
            {                
                m_FrameBuf = new FrameInfo[20];
            }

            int i = 0;
            for (i = 0; i < 20; i++)
            {
            	m_FrameBuf[i] = new FrameInfo();
                m_FrameBuf[i].bUsed = 0;
            }
        }
        else
        {            
            m_FrameData = new byte[ANC_MAX_FRAME_LEN];
            m_FrameLen = 0;
            m_gotFrameHead = 0;
            m_gotFrameTail = 0;
        }
        
        m_bOpened = true;
        return 0;	
    }
    
    /**
     * Debug dump of one packet head; for packet 0 it also decodes the FRAMEINFO_t that follows the
     * 24-byte head.
     */
    protected static void check(byte[] data, int subIndex)
    {
    	ANC_NET_PACKET_HEAD head = new ANC_NET_PACKET_HEAD(data);
    	if (head.nPakcetNo == 0)
    	{
            FRAMEINFO_t frameinfo_t = new CParser.FRAMEINFO_t(data, SIZEOF_ANC_NET_PACKET_HEAD);
            dbg.i(String.format("%04d:%s;%s", subIndex, head, frameinfo_t));
    	} else
        	dbg.i(String.format("%04d:%s", subIndex, head));
    }
	
    /**
     * Validates the packet, restarts accumulation on a new frame, copies the payload, records head
     * and tail, and returns 0 once IsFrameEnd accepts the frame.
     */
    private int GetFrame_NSort(byte[] packet, int len)
    {
        if (!m_bOpened)/* 未open					*/
        {
            return CParser.ERR_NOT_OPEN;
        }
      
        ANC_NET_PACKET_HEAD head = new ANC_NET_PACKET_HEAD(packet);
        int ret = IsValidData(head, len);
        if (ret == ERR_INVALID_DATA)
            return ERR_INVALID_DATA;
        else if (ret == 1)
        {
        	// A new frame number discards any partial frame still being built.
        	m_FrameLen    = 0;
        	m_gotFrameHead = 0;
        	m_gotFrameTail = 0;
        }
        
        int size = GetDataLen(packet);
        // Uses >=, so a frame that would exactly fill the buffer is refused too. The expected
        // numbers go back to -1, so the next packet is taken as a first frame.
        if (m_FrameLen + size >= ANC_MAX_FRAME_LEN)
        {
        	m_FrameLen    = 0;
        	m_gotFrameHead = 0;
        	m_gotFrameTail = 0;
        	m_expPacketNo  = -1;
        	m_expFrameNo  = -1;
        	return ERR_GETFRM_ERR;
        }
               
        // The payload goes to packetNo * 1000; because m_FrameLen only sums sizes, missing packets
        // show up only through IsFrameEnd's half-length rule.
        System.arraycopy(packet, CParser.ANC_FRAME_HEAD_SIZE, m_FrameData, head.nPakcetNo * CParser.ANC_NET_PACKET_DATA_SIZE, head.nBufferSize);
        m_FrameLen += head.nBufferSize;
        
        if (head.nPakcetNo == 0)
       		m_gotFrameHead = 1;

    	// The last packet is the one numbered count - 1.
    	if (head.nPakcetNo == (head.nPakcetCount - 1))
    		m_gotFrameTail = 1;
    	
    	if (IsFrameEnd(packet))
    	{
            // The accumulator is cleared only by ParseFrame_NSort, a new frame number, an overflow
            // or Reset, so more packets of this frame can return 0 again.
            frame_info.nRequence = head.nFrameNo;
            return 0;
    	}
    	else
    	{
    		return ERR_FRM_NOT_END;
    	}
    }

    /**
     * Classifies the accumulated frame, then clears the counters whether it succeeded or not;
     * m_FrameData keeps its bytes, which frame_info.pHeader still points to.
     */
    private int ParseFrame_NSort()
    {
        if (!m_bOpened)/* 未打开					*/
        {
            return CParser.ERR_NOT_OPEN;
        }
        if(m_FrameLen==0)
        {
            return ERR_NULL_DATA;
        }

        int ret = GetFrameInfo_NSort(m_FrameData, m_FrameLen);
        
       	// 重置关键变量
    	m_FrameLen   = 0;
    	m_gotFrameHead = 0;
    	m_gotFrameTail = 0;

        return ret;
    }

    private int getOldestFrameIndex()
    {
        long minPN = MAX_FRAMENUM;
    	long minIN = MAX_FRAMENUM;
    	int iIndexP = -1;
    	int iIndexI = -1;
    	int iMaxIdx = -1;
    	
    	int i = 0;
    	for (i = 0; i < 20; i++)
    	{
    		// Slots without a known length cannot be ranked by type, so the highest such index is
    		// kept as the fallback.
    		if (m_FrameBuf[i].bUsed == 0 || m_FrameBuf[i].nFrameLength == 0)
    		{
    			iMaxIdx = i;
    		}
    		else
    		{
    			if (minPN > (m_FrameBuf[i].nFrameNo) && ANC_FRAME_FLAG_VP == m_FrameBuf[i].nFrameType)
    			{
    				iIndexP = i;
    				 minPN = m_FrameBuf[i].nFrameNo;
    			}
    			
    			if (minIN > (m_FrameBuf[i].nFrameNo) && ANC_FRAME_FLAG_VI == m_FrameBuf[i].nFrameType)
    			{
    				iIndexI = i;
    				 minIN = m_FrameBuf[i].nFrameNo;
    			}    			
		    }
    	}
    	
    	if (iIndexP == -1 && iIndexI == -1)
    		return iMaxIdx;
    	else if (iIndexP == -1)
    	{
    		return iIndexI;
    	}
    	else
    	{
    		return iIndexP;
    	}
    }

    /**
     * Returns the used slot with the lowest frame number whose received bytes reach its declared
     * length, or -1. Along the way it frees slots numbered below m_LastFrameNum.
     */
    private int GetDisplayFrameIndex()
    {
        long minFrameNo = MAX_FRAMENUM;
        int iIndex = -1;

    	int i = 0;
    	for (i = 0; i < 20; i++)
    	{
    		if (m_FrameBuf[i].bUsed == 0 || m_FrameBuf[i].nFrameLength == 0)
    			continue;
            
    		/*清除无效帧*/
            if (m_FrameBuf[i].nFrameNo < m_LastFrameNum)
            {
                m_FrameBuf[i].bUsed= 0;
                m_FrameBuf[i].nFrameNo = 0;
                m_FrameBuf[i].nFrameLength = 0;
                m_FrameBuf[i].nFrameType = 0;
                m_FrameBuf[i].nRecvSize = 0;
                m_FrameBuf[i].nTimestamp = 0;
                continue;	
            }
            
            // With <=, the later slot wins a tie. Completeness is judged by byte count alone.
            if (m_FrameBuf[i].nFrameNo <= minFrameNo && m_FrameBuf[i].nRecvSize >= m_FrameBuf[i].nFrameLength)
            {
                iIndex = i;
                minFrameNo = m_FrameBuf[i].nFrameNo;/* 获取最小序列号，即删旧保新*/
            }
    	}

    	// No int frame number can equal the 0xFFFFFFFF sentinel, so an unchanged minimum means no
    	// slot qualified.
    	if (minFrameNo == MAX_FRAMENUM)
            return -1;
        else
            return iIndex;
    }
    
    /**
     * Same mapping, first-frame gate and checks as GetFrameInfo, used on the single unsorted frame
     * buffer; it shares m_bfirstFrm and frame_info with it.
     */
    private int GetFrameInfo_NSort(byte[] pHeader,int nLength)
    {
    	final FRAMEINFO_t pFrmInfo = new FRAMEINFO_t(pHeader, 0);
        int nFrameType = 0;
        int nCodecType = 0;

        if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_VIDEO_H264)
        {
        	nFrameType = 0;
        	nCodecType = CParser.ANC_CAPTURE_COMP_H264;
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_VIDEO_MJPEG)
        {
        	nFrameType = 0;
        	nCodecType = CParser.ANC_CAPTURE_COMP_MJPG;
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_AAC)
        {
        	nFrameType = CParser.ANC_FRAME_FLAG_A;
            nCodecType = CParser.ANC_AUDIO_AAC;	
        }
        else if (pFrmInfo.codec_id == CParser.MEDIA_CODEC_AUDIO_G711A)
        {
        	nFrameType = CParser.ANC_FRAME_FLAG_A;
        	nCodecType = CParser.ANC_AUDIO_PCM_ALAW;
        }
        else
        {
        	nFrameType = 0;
        	nCodecType = 0;
        }

        // As in the sorted version, flags 1 and 0 override the audio tag set from the codec id.
        if (pFrmInfo.flags == (byte) 1)
        {
            nFrameType = CParser.ANC_FRAME_FLAG_VI;
        }
        else if (pFrmInfo.flags == (byte) 0)
        {
            nFrameType = CParser.ANC_FRAME_FLAG_VP;
        }

        // 标识第一帧数据的获取状态。
        if (m_bfirstFrm) 
        {
            if (m_bAllowAudioFirst) {
                int nFrmType = nFrameType&0x0F;
                if ( nFrmType == CParser.ANC_FRAME_FLAG_A || nFrmType == CParser.ANC_FRAME_FLAG_REC_A){
                    m_bfirstFrm = false;
                }else if( (nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VI ){
                    dbg.i("GetFrameInfo: I-Frame");
                    m_bfirstFrm = false;
                }else
                    return -1;
            }else if( (nFrameType&0x0F) != CParser.ANC_FRAME_FLAG_VI ){
                return -1;
            }else{
                dbg.i("GetFrameInfo: I-Frame");
                m_bfirstFrm = false;
            }
        }

        int nHigh = (nFrameType&0x0F);
        // Same codec-and-type check as in GetFrameInfo: video needs codec type 1, 2 or 8, audio
        // needs 1, 2, 3, 4 or 6.
        if((!(nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) || nCodecType==CParser.ANC_CAPTURE_COMP_DIVX_MPEG4 || nCodecType==CParser.ANC_CAPTURE_COMP_H264 ||nCodecType==CParser.ANC_CAPTURE_COMP_MS_MPEG4) 
        		&& (!(nHigh == CParser.ANC_FRAME_FLAG_REC_A || nHigh == CParser.ANC_FRAME_FLAG_A) || nCodecType ==CParser.ANC_AUDIO_G722 ||nCodecType==CParser.ANC_AUDIO_ADPCM||nCodecType==CParser.ANC_AUDIO_PCM_ULAW || nCodecType==CParser.ANC_AUDIO_PCM_ALAW ||nCodecType==CParser.ANC_AUDIO_AAC))
        {
            if ((nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) 
        		||(nHigh == CParser.ANC_FRAME_FLAG_REC_A || nHigh == CParser.ANC_FRAME_FLAG_A) )
            {
               int nFrameSize = nLength - SIZEOF_FRAMEINFO_T;

                frame_info.pHeader = pHeader;
                frame_info.nLength = nLength;
                frame_info.nFrameLength = nFrameSize;

                if(nHigh == CParser.ANC_FRAME_FLAG_VI || nHigh == CParser.ANC_FRAME_FLAG_VP) /* 组帧I|P|B帧*/
                {
                    if (nCodecType == CParser.ANC_CAPTURE_COMP_DIVX_MPEG4)
                    {
                        frame_info.nEncodeType = 1;
                    }
                    else if(nCodecType == CParser.ANC_CAPTURE_COMP_H264)
                    {
                        frame_info.nEncodeType = 2;
                    }
                    else if(nCodecType == CParser.ANC_CAPTURE_COMP_MS_MPEG4)
                    {
                        frame_info.nEncodeType = 10;
                    }
                	
                    frame_info.nType = CParser.ANC_FRAME_TYPE_VIDEO;
                    if( (nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VI ){				
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_I_FRAME;
                    }else if((nFrameType&0x0F) == CParser.ANC_FRAME_FLAG_VP ){
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_P_FRAME;
                    }else{
                        frame_info.nSubType = CParser.ANC_FRAME_TYPE_VIDEO_B_FRAME;
                    }
                }
                else if(nHigh == CParser.ANC_FRAME_FLAG_REC_A) /* 组帧录像数据*/
                {
                    frame_info.nType = CParser.ANC_FRAME_TYPE_AUDIO;
                    frame_info.nSubType = CParser.ANC_FRAME_TYPE_AUDIO_REC;
                }
                else /* 组帧实时监控数据*/
                {
                    frame_info.nType = CParser.ANC_FRAME_TYPE_AUDIO;
                    frame_info.nSubType = CParser.ANC_FRAME_TYPE_AUDIO_LIVE;
                }

                // The audio format fields are set only for these three codec types; otherwise they
                // keep earlier values.
                if(( nCodecType == CParser.ANC_AUDIO_PCM_ULAW ) ||(nCodecType == CParser.ANC_AUDIO_ADPCM))
                {
                    frame_info.nChannels = 1;
                    frame_info.nBitsPerSample = 16;
                    frame_info.nSamplesPerSecond = 8000;
                }
                else if( nCodecType == CParser.ANC_AUDIO_PCM_ALAW )
                {
                    frame_info.nChannels = 1;
                    frame_info.nBitsPerSample = 16;
                    frame_info.nSamplesPerSecond = 8000;
                }

                frame_info.nTimeStamp = pFrmInfo.timestamp;
            }
            else
            {
                dbg.e(String.format("GetFrameInfo: nFrameType = %d error", nFrameType));
                dbg.e(String.format("codec_id = %d,flags = %d,cam_index = %d,onlineNum = %d,nByteNum = %d",pFrmInfo.codec_id,pFrmInfo.flags,pFrmInfo.cam_index,pFrmInfo.onlineNum,pFrmInfo.nByteNum));
                return ERR_INVALID_DATA;
            }
        }
        else
        {
            dbg.e(String.format("GetFrameInfo: nCodecType[%x] error", nCodecType));
            return ERR_INVALID_DATA;
        }

        return 0;
    }

    private byte[] m_FrameData = null;

    /**
     * Packet head of six ints, read with Packet.byteArrayToInt_Little at offsets 0, 4, 8, 12, 16
     * and 20; the static getters read one field without building the object.
     */
    public static class ANC_NET_PACKET_HEAD {
        public int nNetFlag;
        public int nFrameFlag;
        public int nFrameNo;
        public int nPakcetNo;
        public int nPakcetCount;
        public int nBufferSize;

        public ANC_NET_PACKET_HEAD(byte[] data) {
            nNetFlag = getNetFlag(data);
            nFrameFlag = getFrameFlag(data);
            nFrameNo = getFrameNo(data);
            nPakcetNo = getPacketNo(data);
            nPakcetCount = getPacketCount(data);
            nBufferSize = getBufferSize(data);
        }

        public static int getNetFlag(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 0);
        }
        
        public static int getFrameFlag(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 4);
        }

        public static int getFrameNo(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 8);
        }
        
        public static int getPacketNo(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 12);
        }
        
        public static int getPacketCount(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 16);
        }
        
        public static int getBufferSize(byte[] data) {
            return Packet.byteArrayToInt_Little(data, 20);
        }
        
        @Override
        public String toString() {
        	return String.format("fn=%d, pn=%d, pc=%d, bs=%d", 
        			nFrameNo, nPakcetNo, nPakcetCount, nBufferSize);
        }
    }

    /**
     * Result record filled by GetFrameInfo and GetFrameInfo_NSort. Its fields are package-private,
     * so only code in this package reads them.
     */
    public static class ANC_FRAME_INFO {
        int nType,
        nSubType,
        nEncodeType,
        nTimeStamp,
        nYear,
        nMonth,
        nDay,
        nHour,
        nMinute,
        nSecond,
        nRequence,
        nLength,
        nChannels,
        nSamplesPerSecond,
        nBitsPerSample,
        nFrameRate,
        nWidth,
        nHeight,
        nFrameLength,
        nParam1,
        nParam2;
        
        byte[] pHeader;
        
        public void release() {
        }
    }
    
    public interface ANC_SP_CALLBACK {
    }
    
    /**
     * Frame header at the start of each assembled frame: codec id (short) at 0, flags at 2, camera
     * index at 3, online number at 4, byte count at 8, reserve1 at 12 (1 byte), reserve2 at 16,
     * timestamp at 20.
     */
    @Deprecated
    public static class FRAMEINFO_t {
        private static final int IDX_CODEC_ID 		= 0;
        private static final int IDX_FLAGS 			= 2;
        private static final int IDX_CAMERA_INDEX 	= 3;
        private static final int IDX_ONLINE_NUM 	= 4;
        private static final int IDX_BYTES_NUM 		= 8;
        private static final int IDX_RESERVE1 		= 12;
        private static final int IDX_RESERVE2 		= 16;
        private static final int IDX_TIMESTAMP 		= 20;
        private static final int RESERVE1_COUNT 	= 1;

    	public          short codec_id;			// MEDIA_CODEC_ID
        public          byte  flags;			// 0 -- P/B frame, 1 - I frame, 2 - MD Alarm, 3 - alarm I/O
        public          byte  cam_index;		// camera index
        public          byte  onlineNum;		// online number
        public          int   nByteNum;			// frame data size, without this header
        public    byte[]    reserve1	= new byte[RESERVE1_COUNT];
        public 			int   reserve2;
        public			int   timestamp;

        public FRAMEINFO_t() {
        }
        
        public FRAMEINFO_t(byte buf[], int off) {
        	codec_id	= getCodecId(buf, off);
		    flags		= getFlags(buf, off);
		    cam_index	= getCameraIndex(buf, off);
		    onlineNum	= getOnlineNum(buf, off);
		    nByteNum	= getByteNum(buf, off);
		    reserve1	= getReserve1(buf, off);
		    reserve2	= getReserve2(buf, off);
		    timestamp	= getTimeStamp(buf, off);
		}
        
        /**
         * Writes the same 24-byte layout the constructor reads, with zero padding at bytes 5-7 and
         * 13-15.
         */
        public final byte[] toByteArraryLittle(){
            byte[] result = new byte[SIZEOF_FRAMEINFO_T];
            System.arraycopy(Packet.shortToByteArray_Little(codec_id), 0, result, IDX_CODEC_ID, 2);
            result[IDX_FLAGS] = flags;
            result[IDX_CAMERA_INDEX] = cam_index;
            result[IDX_ONLINE_NUM] = onlineNum;
            result[7] = '\0';
            result[6] = '\0';
            result[5] = '\0';
            System.arraycopy(Packet.intToByteArray_Little(nByteNum), 0, result, IDX_BYTES_NUM, 4);
            result[IDX_RESERVE1] = reserve1[0];
            result[15] = '\0';
            result[14] = '\0';
            result[13] = '\0';
            System.arraycopy(Packet.intToByteArray_Little(reserve2), 0, result, IDX_RESERVE2, 4);
            System.arraycopy(Packet.intToByteArray_Little(timestamp), 0, result, IDX_TIMESTAMP, 4);
            return result;
        }

        public static short getCodecId(byte[] data, int ofs) {
            return Packet.byteArrayToShort_Little(data, IDX_CODEC_ID + ofs);
        }
        
        public static byte getFlags(byte[] data, int ofs) {
        	return data[IDX_FLAGS + ofs];
        }
        
        /**
         * Tests only the low bit, so flags 3 also counts as a key frame here, while the parse code
         * treats only flags equal to 1 as an I-frame.
         */
        public static boolean isKeyFrame(byte[] data, int ofs) {
        	return (FRAMEINFO_t.getFlags(data, ofs)&0x01) == 1;
        }
        
        public static byte getCameraIndex(byte[] data, int ofs) {
        	return data[IDX_CAMERA_INDEX + ofs];
        }
        
        public static byte getOnlineNum(byte[] data, int ofs) {
        	return data[IDX_ONLINE_NUM + ofs];
        }
        
        public static int getByteNum(byte[] data, int ofs) {
            return Packet.byteArrayToInt_Little(data, IDX_BYTES_NUM + ofs);
        }
        
        public static byte[] getReserve1(byte[] data, int ofs) {
        	byte[] reserve = new byte[RESERVE1_COUNT];
        	System.arraycopy(data, IDX_RESERVE1 + ofs, reserve, 0, RESERVE1_COUNT);
        	return reserve;
        }
        
        public static int getReserve2(byte[] data, int ofs) {
            return Packet.byteArrayToInt_Little(data, IDX_RESERVE2 + ofs);
        }
        
        public static int getTimeStamp(byte[] data, int ofs) {
            return Packet.byteArrayToInt_Little(data, IDX_TIMESTAMP + ofs);
        }
        
        @Override
        public String toString() {
        	return ": c=" + this.codec_id + ", f=" + this.flags + ", i=" + this.cam_index + ", on=" + this.onlineNum + ", size=" + this.nByteNum + ", r1={" + this.reserve1[0] + "}, r2=" + this.reserve2 + ", ts=" + this.timestamp;
        }
        
    }
    
    /**
     * One sorted-mode slot: bUsed is 0 or 1, nFrameLength stays 0 until packet 0 arrives,
     * nRecvSize sums payload bytes, and pbuf is its own 147456-byte buffer.
     */
    public static class FrameInfo {
		public char bUsed;
		public int nFrameNo;
		public int nFrameType;
		public int nFrameLength;
		public int nRecvSize;
		public int nTimestamp;
		
		public byte[] pbuf;
		
		public FrameInfo() {
			pbuf = new byte[ANC_MAX_FRAME_LEN];
		}
	}

    public void release() {
    }
}
