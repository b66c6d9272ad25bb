package android.goscam.media.ipc;

public class CParserUtils{
	public static CParser ANC_SP_Init(
			CParser.ANC_SP_CALLBACK	callback,										
			long			cbParam,
			boolean		bConventionCalling,
			boolean		bCreateThread)
	{
		// Opening can fail, in which case null is returned and the new parser is not closed here.
		CParser parser = new CParser(callback, cbParam, bCreateThread);
		if(0 != parser.Open(bConventionCalling))								
		{
			return null;
		}
		return parser;
	}

	//* Call it to release the parser
	public static int ANC_SP_Free(CParser hSession)		
	{
		if (hSession == null)
		{
			return -1;
		}
		hSession.Close();														//* CLOSE
		return 0;
	}

	//* Call it to input a block of data for parsing
	public static int ANC_SP_InputData(CParser hSession, byte[] pData, int  nLen)		
	{
		if (hSession == null)
		{
			return -1;
		}
		// Returns -1 for a null session, otherwise whatever GetFrame returns for this block.
		return hSession.GetFrame(pData,nLen);
	}

	//* Call it to retrieve a complete frame                                
	public static CParser.ANC_FRAME_INFO ANC_SP_GetNextFrame(CParser hSession)							
	{
		if (hSession == null)
		{
			return null;
		}
		return hSession.ParseFrame();
	}
	//* Call it to retrieve a complete keyframe, other frames will be discarded.				
	public static CParser.ANC_FRAME_INFO ANC_SP_GetNextKeyFrame(CParser hSession)						
	{
		if (hSession == null)
		{
			return null;
		}
		CParser.ANC_FRAME_INFO frame = hSession.ParseFrame();
		if (frame==null)
		{
			return null;
		}
		else
		{
			// Only frames with nSubType 0 are returned; any other frame is consumed by ParseFrame
			// and dropped, so a caller gets null both when no frame is ready and when a non-key
			// frame was skipped.
			if(frame.nSubType == 0)
				return frame;
			else
				return null;
		}
		
	}
	//* Call it to reset session, all data still in parser will be gone.
	public static void ANC_SP_Reset(CParser hSession, int nSessionBegin)				
	{
		if (hSession == null)
		{
			return;
		}
		hSession.Reset();
	}

	
}
