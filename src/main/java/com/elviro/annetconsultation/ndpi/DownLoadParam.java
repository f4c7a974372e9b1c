/*
 * Serializable holder for a device address, port, transfer unit and a fixed 15-float parameter
 * array, with CopyFrom duplicating another instance's values.
 */
package com.elviro.annetconsultation.ndpi;

import java.io.Serializable;

public class DownLoadParam implements Serializable
{
	public String mstrIP;
	public int mnPort;    // 设备端口
	public int mnTransferUnit;
	public float[] mFuncParam;
	public DownLoadParam()
	{
		mFuncParam = new float[15];
	}
	public void CopyFrom(DownLoadParam dParam)
	{
		mstrIP = dParam.mstrIP;
		mnPort = dParam.mnPort;
		mnTransferUnit = dParam.mnTransferUnit;
		// Exactly 15 floats are copied into this object's own array, so the source array must hold
		// at least 15 entries.
		System.arraycopy( dParam.mFuncParam, 0, mFuncParam, 0, 15 );
	}
}
