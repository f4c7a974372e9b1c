/*
 * Keeps a size-bounded on-disk image cache of per-exam folders under one hospital folder, tracking
 * a use count per folder in mMapCache and recency order in mListCache. The counts are persisted to
 * ImgCache.dat as "key@count;" pairs and reloaded by InitCleanWork, which also sets the hospital
 * whose folder is kept. Static entry points record uses and sizes, then post Handler messages; the
 * cleaning itself (CleanImgWork) runs when the Handler processes them. On load the total size is
 * rebuilt by walking the folder; the cache is then pruned and, if over its limit, folders are
 * evicted by count and recency.
 */
package com.elviro.annetconsultation.tools;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.elviro.annetconsultation.utils.FileAccessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanImgCache implements Serializable {
	/**
	 * Single shared instance; every static method works on this object's fields.
	 */
	private static final CleanImgCache msCimgCache = new CleanImgCache();

	private static final int sMSG_LOADCLEAN_IMG = 500; // 清除缓存时加载消息
	private static final int sMSG_ADDCLEAN_IMG = 501; // 添加缓存后清除消息
	/**
	 * Exam folder name to use count; this is the only data written to and read back from
	 * ImgCache.dat.
	 */
	private final Map<String, Integer> mMapCache = new HashMap<String, Integer>();
	/**
	 * Recency order of exam folders: AddListCache moves a key to the end, so index 0 is the least
	 * recently added one. It is not restored from the file.
	 */
	private final List<String> mListCache = new ArrayList<String>();
	private final String mCacheFileFoleder = FileAccessor.getPacsImageDataPathName() + File.separator;
	private final String mCacheFileName = "ImgCache.dat";
	/**
	 * Running total in bytes of cached files, raised by AddAllImageSize and lowered by
	 * SubAllImageSize.
	 */
	private Double mdAllImageSize = 0.0;
	/**
	 * Name of the subfolder that survives cleaning; other subfolders are deleted when it is
	 * non-empty.
	 */
	private String mstrCurrentHospital = "";
	
	private Message mTaskMsg; // 清除缓存任务
	private  final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	final int msgWhat = msg.what;
        
        	switch (msgWhat) {
                case sMSG_LOADCLEAN_IMG:
                	// Reset before the walk so sizes already counted are not added a second time.
                	mdAllImageSize = 0.0;
                	TraverseImage();                	
                	// Empty exam ID means no folder is protected and the orphan-pruning pass runs.
                	CleanImgWork("");
                	break;
                case sMSG_ADDCLEAN_IMG:
                	final String strExamIDFd = (String)msg.obj;
                	CleanImgWork(strExamIDFd);
                	break;
            }
        }
	};

	/**
	 * Creates the cache folder if needed, then loads counts; returns false when the data file is
	 * absent or unreadable, yet a full clean is scheduled in both cases.
	 */
	public static boolean InitCleanWork(String strCurrentHospital)
	{
		
		msCimgCache.mstrCurrentHospital = strCurrentHospital;
		
		File file = new File(msCimgCache.mCacheFileFoleder);
   
		if (!file.exists()) 
		{
			file.mkdirs();
		} 
	
		return msCimgCache.LoadCacheData(); 
	}
	
	/**
	 * Free bytes on external storage as block size times available blocks, e.g. 4096 × 1,000,000 =
	 * 4,096,000,000.
	 */
	private double GetSDMemory()	
	{    
		File pathFileSd = Environment.getExternalStorageDirectory(); 
		StatFs statSd = new StatFs(pathFileSd.getPath());    
		long lBlockSizeSd = statSd.getBlockSize();    
		long lAvalibleBlockSd = statSd.getAvailableBlocks();    
		return lBlockSizeSd * lAvalibleBlockSd;
	}
	 
	
		
	private boolean LoadCacheData()
	{
		boolean bRet = true;
		File file = null; 

		final String strFileName = mCacheFileFoleder + mCacheFileName ;
		
		file = new File(strFileName);

		if ( !file.exists() )
		{
			msCimgCache.SendCleanMsg(sMSG_LOADCLEAN_IMG,"");
			return false;
		}

      
		try {   
			FileInputStream fis = new FileInputStream(file);    
			// available() serves as the file length here, so the whole file is read in one buffer.
			int nFileSize = fis.available();    
			byte[] buffer = new byte[nFileSize];
			    
			fis.read(buffer);
			fis.close();
			
			String strContent = new String(buffer);
			int nLen = strContent.length();
              
			String strTemp = "";
			String strKey = "";
			Integer it;
			char ch;
              
			mMapCache.clear();
                            
			// 缓存文件格式: 键@次数;键@次数;
			for ( int i = 0; i < nLen; i++ )
			{
				ch = strContent.charAt(i);

				if ( ch == '@' )
				{
					strKey = strTemp;
					strTemp = "";
				}
				else if( ch == ';' )
				{
					it = Integer.valueOf(strTemp);
					mMapCache.put(strKey, it);

					strTemp = "";
					strKey = "";
				}
				else
				{
					strTemp += ch;
				}
              
			}
		} 
		catch (Exception e) 
		{    
			bRet = false;
		}
		
		// The clean is scheduled even after a parse failure.
		msCimgCache.SendCleanMsg(sMSG_LOADCLEAN_IMG,"");

		return bRet; 
	}
	
      
	/**
	 * Records a use of strExamIDFolder; bClick bumps the count only for a known key. With bAdd and
	 * an existing file, its length joins the total and a clean protecting this folder is posted.
	 */
	public static boolean AddCache(String strExamIDFolder,String strFilePath,boolean bAdd,boolean bClick)
	{
		boolean bRet = true;
             
		if ( msCimgCache.mMapCache == null || strExamIDFolder.isEmpty() )
		{
			return false;
		}

		msCimgCache.AddListCache(strExamIDFolder);
		msCimgCache.AddMapCache(strExamIDFolder,bClick);
             
      	File file = null;
              
		if ( bAdd )
		{
			file = new File(strFilePath);
                             
			if ( file.exists() )
			{
				msCimgCache.AddAllImageSize(file.length());
				msCimgCache.SendCleanMsg(sMSG_ADDCLEAN_IMG, strExamIDFolder);
			}
		}
             
		return bRet;
	}
		
      
	/**
	 * Subtracts the file's length before deleting it; returns true whether or not the file
	 * existed.
	 */
	public static boolean DeleteFile(String strFilePath)
	{
		boolean bRet = true;

		if ( msCimgCache.mMapCache == null || strFilePath.isEmpty() )
		{
			return false;
		}

		File DeleteFile = new File(strFilePath);

		if ( DeleteFile.exists() )
		{
			msCimgCache.SubAllImageSize(DeleteFile.length());
			DeleteFile.delete();
		}

		return bRet;
	}
      
	/**
	 * Delete at level 0 removes the cache folder itself, ImgCache.dat included, and InitData
	 * clears the in-memory state to match.
	 */
	public static boolean CleanAllImage()
	{
		File ImgFile = new File(msCimgCache.mCacheFileFoleder);
		if (ImgFile.exists())
		{
			msCimgCache.Delete(ImgFile, 0);
			msCimgCache.InitData();
		}

		return true;	
	}
  	/**
  	 * Posts a clean that will not evict the given exam folder.
  	 */
  	public static boolean CleanImage(String strCurrentExamIDFd)
	{
		msCimgCache.SendCleanMsg(sMSG_ADDCLEAN_IMG, strCurrentExamIDFd);
			
		return true;	
	}
  		
  	
	/**
	 * Rebuilds mdAllImageSize by summing file lengths, removing empty subfolders on the way.
	 */
	private void  TraverseImage()
	{
		final File file = new File(mCacheFileFoleder);
		Traverse(file,0);

		return;	
	}
	
	
	private void CleanImgWork(String strExamIDFd)
	{
		File file;
       
		double dSDCardAvalible = GetSDMemory();     
		// Limit starts at 1 GiB but drops to half the free space when less is free, e.g. 600 MB
		// free gives a 300 MB limit.
		double dAllImageSize,dStandardSize = 1024 * 1024 * 1024;		
		double dDelImageSize  ;
		
		
		// The loop body runs once: the break after the eviction block always ends it.
		while (true) 
		{
			if ( dSDCardAvalible < dStandardSize )
			{
				dStandardSize = dSDCardAvalible / 2;
			}
			int nCount = 5;
		
			//删除非当前院区人员图片
			if ( !mstrCurrentHospital.isEmpty() )
			{
				file = new File(mCacheFileFoleder);
				File [] files = file.listFiles();
			
				if ( files != null && files.length > 0)
				{
					int nLen = files.length;
				
					for (int i = 0; i < nLen; i++)
					{
						if ( files[i].isDirectory())
						{
							if ( !(files[i].getName().equals(mstrCurrentHospital)) )
							{
								Delete(files[i], 1);
							}
						}
						else if ( !(files[i].getName().equals(mCacheFileName)))
						{
							SubAllImageSize(files[i].length());
							files[i].delete();
						}
					}
				}
			}
             
			if ( strExamIDFd.isEmpty() )
			{
				// Drops keys whose folders vanished, then deletes files inside folders that have
				// no key.
				UpdateMapData();
              
				file = new File(mCacheFileFoleder + mstrCurrentHospital +"/");
				CleanMuch(file,1);
			}

			dAllImageSize = GetAllImageSize();

			if ( dAllImageSize > dStandardSize)
			{
				UpdateMapData();
			
				file = new File(mCacheFileFoleder + mstrCurrentHospital +"/");
				CleanMuch(file,1);
				dDelImageSize = dAllImageSize - GetAllImageSize();
				// Target freed amount is a third of the limit, measured from dAllImageSize; e.g. 1
				// GiB limit, 1.2 GiB total: eviction continues until about 341 MB are gone since
				// this point.
				dStandardSize = dStandardSize / 3;
                             
				// 按最近使用顺序和点击次数逐个删除检查目录，直到释放足够空间
				while (dDelImageSize < dStandardSize)
				{
					String strKey = "";
					synchronized (mMapCache) 
					{
						int nListSize = mListCache.size();
						
						// With at most one recent key, takes the first map entry whose count is at
						// most nCount and isn't the protected key; nCount grows by 5 per miss, and
						// the loop stops once only the protected key or nothing remains.
						if ( nListSize <= 1 )
						{
							boolean bFlag = false;
							String strTemp = strExamIDFd;
							if ( nListSize > 0 )
							{
								strTemp = mListCache.get(0); 
							}
							
							for (Map.Entry<String, Integer> entry : mMapCache.entrySet()) 
							{
								if ( entry.getValue() <= nCount && !(entry.getKey().equals(strTemp)) )
								{
									strKey = entry.getKey();
									bFlag = true;
									break;
								}
							}

							if ( !bFlag )
							{
								if ( mMapCache.isEmpty() || (mMapCache.size() == 1 && mMapCache.containsKey(strTemp)) )
								{
									// Exits the eviction loop, not the synchronized block alone.
									break;
								}
								nCount = nCount + 5;
							}
						}
						else
						{
							// Compares the three least recent keys and prefers a lower count.
							// Example: counts 4, 2, 1 with four or more keys selects the third;
							// counts 1, 3, 5 keeps the first.
							String strKey1	= mListCache.get(0);
							String strKey2	= mListCache.get(1);
							String strKey3	= "";
							if ( nListSize > 2 )
							{
								strKey3 = mListCache.get(2);
							}

							Integer nValue1	= mMapCache.get(strKey1);
							Integer nValue2	= mMapCache.get(strKey2);
							Integer nValue3 = 0;
                          
							if ( !(strKey3.isEmpty()) )
							{
								nValue3	= mMapCache.get(strKey3);
							}

							strKey = strKey1;
                          
							if ( Math.min(nValue2, nValue3) <= nValue1 )
							{
								if ( nValue3 <= nValue2 )
								{
									if ( nValue3 > 0  && nListSize > 3 && !strExamIDFd.equals(strKey3))
									{
										strKey = strKey3;
									}
									else if ( nValue2 > 0  && nListSize > 2 && !strExamIDFd.equals(strKey2))
									{
										strKey = strKey2;
									}
								} 
								else
								{
									if ( nListSize > 2 && !strExamIDFd.equals(strKey2))
									{
										strKey = strKey2;
									}
								}
							}
							else
							{
								if ( !strExamIDFd.equals(strKey1))
								{
									strKey = strKey1;
								}
							}
						}
						// Chosen key leaves both structures before its folder is deleted, then the
						// freed amount is recomputed.
						if ( !strKey.isEmpty() )
						{
							mListCache.remove(strKey);
							mMapCache.remove(strKey);
                         
							String strDeletePath = mCacheFileFoleder + mstrCurrentHospital + "/" + strKey + "/";
							File cfile = new File(strDeletePath);
							
							Delete(cfile, 1);
							dDelImageSize = dAllImageSize - GetAllImageSize();
						}
					}
				}              
			}
			break;
		}
     
		// Persists counts after every clean, including when nothing was evicted.
		WriteImgCache();
	}


	
	/**
	 * Work is deferred to the Handler, so callers return before any cleaning happens.
	 */
	private final void  SendCleanMsg(int nMsg,String strParam)
	{
		msCimgCache.mTaskMsg = Message.obtain();
		msCimgCache.mTaskMsg.what = nMsg;
		msCimgCache.mTaskMsg.obj = strParam;
		msCimgCache.mHandler.sendMessage(msCimgCache.mTaskMsg);
	}
    
	/**
	 * Post-order delete: files subtract their length first; an empty directory below level 0 is
	 * removed at once, others after their children.
	 */
	private void Delete(File file,int nLevel)
	{
		if ( file.isFile() )
		{
			SubAllImageSize(file.length());
			file.delete();
			return;
		}
		
		if ( file.isDirectory())
		{
			File [] files = file.listFiles();
			
			if ( (files == null || files.length == 0) && nLevel > 0)
			{
				file.delete();
				return;
			}
			
			int nLen = files.length;

			for (int i = 0; i < nLen; i++) 
			{
				Delete(files[i],nLevel+1);
			}

			file.delete();
		}
	}	
    
	/**
	 * Level 0 is the walk root, which is kept even when empty; empty folders below it are deleted.
	 */
	private void Traverse(File file,int nLevel)
	{
		if ( file.isFile() )
		{
			AddAllImageSize(file.length());
			return;
		}
              
		if ( file.isDirectory() )
		{
			File [] files = file.listFiles();
			
			if ( (files == null || files.length == 0) && nLevel != 0)
			{
				file.delete();
				return;
			}
              
			int nLen = files.length;
                  
			for (int i = 0; i < nLen; i++) 
			{
				Traverse(files[i],nLevel+1);
			}
		}
	}      
        
	/**
	 * Deletes files IsNeedDelete selects, then re-lists the directory so one emptied by this pass
	 * is removed too (not the root).
	 */
	private void CleanMuch(File file,int nLevel)
	{
		if ( file.isFile() )
		{
			if ( IsNeedDelete(file.getPath()) )
			{
				SubAllImageSize(file.length());
				file.delete();
			}
			return;
		}
              
		if ( file.isDirectory() )
		{
			File [] files = file.listFiles();
			
			if ( (files == null || files.length == 0) && nLevel > 0)
			{
				file.delete();
				return;
			}
              
			int nLen = files.length;
			                  
			for (int i = 0; i < nLen; i++) 
			{
				CleanMuch(files[i],nLevel+1);
			}
              
    		File [] Cleanfiles = file.listFiles();
			
			if ( (Cleanfiles == null || Cleanfiles.length == 0) && nLevel > 0)
			{
				file.delete();
				return;
			}
		}
	} 
           
	/**
	 * Key is the path between the hospital prefix and the last '/'. Example: ".../H1/E42/a.dcm"
	 * yields "E42", deleted if unmapped; a file directly in the hospital folder gives nPos2 <
	 * nPos1 and is kept; ".../H1/E42/s/a.dcm" yields "E42/s", which no key matches.
	 */
	private boolean IsNeedDelete(String strFileName)
	{
		boolean bRet = false;
              
		String strTemp = mCacheFileFoleder + mstrCurrentHospital +	"/";
    
		int nPos1 = strFileName.indexOf(strTemp) + strTemp.length();
		int nPos2 = strFileName.lastIndexOf("/");
              
		if ( nPos2 > nPos1 )
		{
			String strKey = strFileName.substring(nPos1,nPos2);
                
			Integer iTemp = mMapCache.get(strKey);
                                        
			if ( iTemp == null )
			{
				bRet = true;
			}
		}
		return bRet ;
	}

    /**
     * Moves an existing key to the end instead of duplicating it.
     */
    private final void  AddListCache(String strValue)
    {
    	synchronized (mListCache) 
    	{
			int nIndex = mListCache.indexOf(strValue);
			if ( nIndex >= 0 )
			{
				mListCache.remove(nIndex);
				mListCache.add(strValue);
			}
			else
			{
				mListCache.add(strValue);
			}
		}
    }
    
    private void			UpdateMapData()
    {
    	synchronized (mMapCache) 
    	{
    		// Keys are collected first and removed after the loop, since removing during keySet
    		// iteration would fail.
    		List<String> list = new ArrayList<String>();

        	for (String strKey : mMapCache.keySet())
        	{
        		File file = new File(mCacheFileFoleder + mstrCurrentHospital +	"/" + strKey); 

        		if( !file.exists() )
        		{
        			list.add(strKey);
        		}
        		else
        		{
        			File [] files = file.listFiles();
        			
        			if ( (files == null || files.length == 0) )
        			{
        				// An empty folder is deleted but its key stays; the next pass drops the
        				// key because the folder no longer exists.
        				file.delete();
        			}
        		}
        	}
        	
        	int nListLen = list.size();
        	
        	for (int i = 0; i < nListLen; i++)
        	{
        		mMapCache.remove(list.get(i));
        		mListCache.remove(list.get(i));
        	}
        	
        	list.clear();
		}
    }
    
    /**
     * Rewrites the whole file from the map; write failures are only printed.
     */
    private void WriteImgCache()
    {
		String strContent = "";
		synchronized (mMapCache)
		{
			for (Map.Entry<String, Integer> entry : mMapCache.entrySet())
			{
				strContent = strContent + entry.getKey() + "@" + String.valueOf(entry.getValue()) + ";";
			}
		}
		try
		{
			String strFileName = mCacheFileFoleder + mCacheFileName;
			File file = null;

			file = new File(strFileName);

			if ( !file.exists() )
			{
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);

			try
			{
				fos.write(strContent.getBytes());
			}
			finally
			{
				fos.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * A new key starts at 1; a known key goes from, say, 3 to 4 only when bClick is set.
     */
    private final void  AddMapCache(String strValue,boolean bClick)
    {
    	synchronized (mMapCache) 
    	{
			Integer ValueTemp = mMapCache.get(strValue);
			if ( ValueTemp == null )
			{
				mMapCache.put(strValue, 1);
			}
			else if ( bClick )
			{
				mMapCache.remove(strValue);
				mMapCache.put(strValue,ValueTemp + 1);
			}
		}
    }
    
    private final void  AddAllImageSize(long lImageSize)
    {
    	synchronized (mdAllImageSize) 
    	{
			mdAllImageSize += lImageSize;
		}
    }
    
    /**
     * Clamps at zero so deletions of files never counted can't make the total negative.
     */
    private final void  SubAllImageSize(long lImageSize)
    {
    	synchronized (mdAllImageSize) 
    	{
			mdAllImageSize -= lImageSize;
			if ( mdAllImageSize < 0 )
			{
				mdAllImageSize = 0.0;
			}
		}
    }
    
    private final Double  GetAllImageSize()
    {
    	Double dRet = 0.0;
    	
    	synchronized (mdAllImageSize) 
    	{
			dRet = mdAllImageSize;
		}
    	return dRet;
    }

    /**
     * Clears memory only; the data file is left alone.
     */
    private void  InitData()
    {
    	mMapCache.clear();
        mListCache.clear();
        mdAllImageSize = 0.0;
    }
}
