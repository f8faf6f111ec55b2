/*
 * Plays an alarm sound from a file on external storage, first copying the bundled alarm.mp3 asset
 * there if the file is missing. playCSMusic builds, plays and releases a new player on every call.
 * csMusicPrepare and csMusicPlay share one static player instead: the first csMusicPlay prepares
 * it and later calls reuse it. Exceptions on the calling thread are logged through P.logError and
 * not rethrown.
 */
package com.DalriBex;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CSMediaPlay {
    private static final String MUSIC_PATH = "//sdcard//alarm.mp3";	
	/**
	 * Shared by csMusicPrepare and csMusicPlay. It is null until the first prepare and is replaced
	 * by a new player on each csMusicPrepare call.
	 */
	static MediaPlayer mMediaPlayer = null;

	public static void playCSMusic(Activity currentActivity)
    {
   	    try
   	    {
   	    	// This local player hides the static field, so playing here leaves the shared player
   	    	// untouched.
   	    	final MediaPlayer mMediaPlayer = new MediaPlayer();
   	    	mMediaPlayer.reset();
   	    	try 
   	    	{
   	    		File f = new File(MUSIC_PATH);
   	    	 	// The asset is copied only when the file is missing, so an existing file at this
   	    	 	// path is played as it is.
   	    	 	if (!f.exists())
   	    	 	{
     	            InputStream is = currentActivity.getAssets().open("alarm.mp3");
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream fos = new FileOutputStream(MUSIC_PATH);
                    while (bis.available() > 0)  
                    {    
                               int len = bis.available();    
                               byte[] byBufer = new byte[len];    
                               bis.read(byBufer);    
                               fos.write(byBufer);    
                    }    
                    bis.close();                          
                    is.close();  
                    fos.close();
   	    	 	}
   	    	} catch (Exception e) 
   	    	{
   	    	 	 // A failed copy is only logged. The code below still tries to open the file, and
   	    	 	 // the outer catch logs the error if that fails.
   	    	 	 P.logError("music:"+e.getMessage());
   	    	}
     	    File file = new File(MUSIC_PATH);
   	        FileInputStream fis = new FileInputStream(file);
           	
	        // The player reads through the open descriptor, so prepare has to finish before the
	        // stream is closed.
	        mMediaPlayer.setDataSource(fis.getFD());
	        mMediaPlayer.prepare();//准备
	        fis.close();
	        // Each call has its own player, so it is released once its sound has ended.
	        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	                mp.release();
	            }
	        });
	        mMediaPlayer.start();

        }
        catch(Exception e)
        {
            P.logError("exception/playCSMusic"+e.getMessage());
        }
   }

   
   public static void csMusicPrepare(Activity currentActivity)
   {
   	    try 
  	    {
  	    	// Each call replaces the shared player with a new one.
  	    	mMediaPlayer = new MediaPlayer();
  	    	mMediaPlayer.reset();
  	    } 
   	    catch (Exception e) {
   	    	P.logError("music4:"+e.getMessage());  	    	
   	    }
   	    
	    // The copy and the loading are in separate try blocks, so each failure is logged under its
	    // own tag and the next step still runs. If loading fails, the shared player stays
	    // unprepared.
	    try {
	    	File f = new File(MUSIC_PATH);
	    	if (!f.exists())
	    	{
	            InputStream is = currentActivity.getAssets().open("alarm.mp3");
	            BufferedInputStream bis = new BufferedInputStream(is);
	            FileOutputStream fos = new FileOutputStream(MUSIC_PATH);
	            while (bis.available() > 0)  
	            {    
	                       int len = bis.available();    
	                       byte[] byBufer = new byte[len];    
	                       bis.read(byBufer);    
	                       fos.write(byBufer);    
	            }    
	            bis.close();                          
	            is.close();  
	            fos.close();
	    	}
	    } catch (Exception e) 
	    {
	    	 P.logError("music3:"+e.getMessage());
	    }
	    try 
	    {
	    	File file = new File(MUSIC_PATH);
		    FileInputStream fis = new FileInputStream(file);
	        mMediaPlayer.setDataSource(fis.getFD());
	        mMediaPlayer.prepare();//准备
	        fis.close();
	    } catch (Exception e) 
	    {
	    	P.logError("music2:"+e.getMessage());
	    }
   }
   public static void csMusicPlay(Activity currentActivity)
   {
      try
      {
        	// Only the first call prepares the player; later calls start the same shared player.
        	if (mMediaPlayer == null)
        		csMusicPrepare(currentActivity);
        	{
        		// start runs on a separate thread, so this method returns without waiting for the
        		// player.
        		new Thread(new Runnable() {
					public void run() {
			        		mMediaPlayer.start();
			        	}
					}).start();
      		}
	  } catch (Exception e) 
	  {
	    	 P.logError("music1:"+e.getMessage());
	  }
   }
   
}
