/*
 * Downloads the resource at curUrl into the file at savePath on a background thread, reporting
 * percent progress and completion to EventPool listeners. The caller sets both listeners, then
 * runs execute with a numeric string that comes back as the result to tag the download. The worker
 * loop reads the finished and paused flags, which pause, continued and onCancelled change from
 * other threads, while length and curSize are public so callers can read them during the transfer.
 */
package com.obdevex.mobiletool;

import android.os.AsyncTask;

import com.obdevex.control.EventPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Async extends AsyncTask<String, Integer, String> {
	private boolean	finished	= true;
	private boolean	paused		= false;
	private String	savePath	= "";
	/**
	 * Content length from the response header, or -1 when the server does not send one.
	 */
	public int		length		= 0;

	private EventPool.OperateEventListener micProcessUpdate;
    private EventPool.OperateEventListener micDownloadComplete;

	private String	curUrl		= "";
	public int		curSize		= 0;

	public Async(String pUrl, String pSavePath) {
		savePath = pSavePath;
		curUrl = pUrl;
	}

	public boolean isPaused() {
		return this.paused;
	}

	// Returns the position passed in Params[0], or "" when no input stream could be opened or the
	// download failed
	@Override
	protected String doInBackground(String... Params) {
		URL url;
		// A non-numeric Params[0] throws NumberFormatException before any connection is made.
		int position = Integer.parseInt(Params[0]);
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		RandomAccessFile outputStream = null;
		try {
			url = new URL(curUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setAllowUserInteraction(true);

			try {
				length = httpURLConnection.getContentLength();
			} catch (Exception e) {

			}

			int startPosition = 0;
			try {
				inputStream = httpURLConnection.getInputStream();
			} catch (Exception e) {
			}
			if (inputStream != null) {
				File outputfile = new File(savePath);
				outputStream = new RandomAccessFile(outputfile, "rw");
				// Truncating to zero discards any earlier file at savePath, so every run writes
				// from the first byte.
				outputStream.setLength(startPosition);
				outputStream.seek(startPosition);
				byte[] buffer = new byte[1024 * 10];
				int offset = 0;
				curSize = startPosition;
				while (finished) {
					// Pausing polls every half second while the connection stays open.
					while (paused) {
						Thread.sleep(500); 
					}
					if (inputStream == null)
						break;
					offset = inputStream.read(buffer);
					if (offset == -1)
						break;
					outputStream.write(buffer, 0, offset);
					curSize += offset;
					// Percent is curSize scaled by length, e.g. 5120 of 20480 bytes gives 25; the
					// position rides along as the second value.
					publishProgress((int) (curSize * 100.0f / length),position);
					// Stops as soon as the declared length is reached instead of waiting for end
					// of stream.
					if (curSize == length)
						break;
					Thread.sleep(10); 
				}
				inputStream.close(); 
				outputStream.close();
				httpURLConnection.disconnect();
				finished = false;
				return String.valueOf(position);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupted sleep still reports the position, the same as a finished download.
			return String.valueOf(position);
		} finally {
			// Runs on every exit so the loop flag reads false once the task is over.
			finished = false;

			try {
				if (inputStream != null) {
					inputStream.close();
					if (outputStream != null)
						outputStream.close();
					if (httpURLConnection != null)
						httpURLConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return "";
	}

	public void pause() {
		this.paused = true;

	}

	public void continued() {
		this.paused = false;
	}

	@Override
	protected void onCancelled() {
		this.finished = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		
		try{
			// A fresh manager holding only the completion listener delivers the result string,
			// either the position or an empty string.
			EventPool pEvents = new EventPool();
		    EventPool.OperateManager pManager = pEvents.new OperateManager();
		    pManager.addOperateListener(this.micDownloadComplete);
	        pManager.fireOperate(result);
		}
		catch(NumberFormatException nfe)
	    {
	        nfe.printStackTrace();
	    }
				
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {		
		EventPool pEvents = new EventPool();
	    EventPool.OperateManager pManager = pEvents.new OperateManager();
	    pManager.addOperateListener(this.micProcessUpdate);
        // Only the percentage is forwarded; the position in values[1] is not passed on.
        pManager.fireOperate(values[0]);
        
		super.onProgressUpdate(values);
	}

    public void setOnProgressUpdateListener(EventPool.OperateEventListener listener)
    {
    	this.micProcessUpdate = listener;
    }
    
    public void setOnDownloadCompleteListener(EventPool.OperateEventListener listener)
    {
    	this.micDownloadComplete = listener;
    }


}
