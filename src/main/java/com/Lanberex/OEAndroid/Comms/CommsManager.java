package com.Lanberex.OEAndroid.Comms;

import android.os.AsyncTask;

import com.Lanberex.OEAndroid.Engine;
import com.Lanberex.OEAndroid.Utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends XML over HTTP POST on a background task and reports progress to the engine as events.
 */
public class CommsManager
{
	private boolean mCanDebugLog = true;
	
	/**
	 * Sent as ordinals to the engine, so the order of these values is part of the protocol.
	 */
	public enum CommsEventType
	{
		ERROR,
		DID_DATA_BEGIN,
		DID_DATA_RECEIVE,
		DID_DATA_COMPLETE,
		DID_MULTIDATA_BEGIN,
		DID_MULTIDATA_RECEIVE,
		DID_MULTIDATA_COMPLETE
	}
	
	/**
	 * Also sent as ordinals; keep the order.
	 */
	public enum CommsErrorType
	{
		NONE,
		UNKNOWN,
		NOT_REACHABLE,
		FOUR_ZERO_FOUR
	}
	
	public void OnDestroy()
	{
	}
	
	/**
	 * If the body contains <key>...</key>, the key text is replaced by its MD5 hex before sending.
	 * For example, "<a><key>abc</key></a>" becomes
	 * "<a><key>900150983cd24fb0d6963f7d28e17f72</key></a>". A null or empty body is sent
	 * unchanged.
	 */
	public void Post (String URLString, String XMLString, String ProtocolID)
	{
		if(XMLString != null && XMLString.length() > 0)
		{
			String[] XMLSplit1 = XMLString.split("<key>");
			if(XMLSplit1.length >= 2)
			{
				String[] XMLSplit2 = XMLSplit1[1].split("</key>");
				if(XMLSplit2.length >= 2)
				{
					String keyHash = HashMD5(XMLSplit2[0]);
					XMLString = XMLSplit1[0] + "<key>" + keyHash + "</key>";
					
					for(int i = 1; i < XMLSplit2.length; i++)
					{
						XMLString += XMLSplit2[i];
					}
				}
			}
		}
		
		DebugLog(URLString);
		
		// Returns immediately. Results arrive only through SendEvent and SendEventError.
		new RequestTask().execute(URLString, XMLString, ProtocolID);
	}
	
	public void DebugLog(String text)
	{
		if(mCanDebugLog)
		{
			GeneralUtils.Log("CommsManager: " + text);
		}
	}
	
	/**
	 * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. The text is encoded with
	 * the platform default charset.
	 */
	private String HashMD5(String text)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte byteData[] = md.digest();
	
	        //convert the bytes to hex format
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < byteData.length; i++) 
	        {
	         // Adding 0x100 and dropping the first digit keeps leading zeros: byte 0x0a gives
	         // "10a", which becomes "0a".
	         sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
	        }
	
	        return sb.toString();
		}
		catch(NoSuchAlgorithmException e) {
			DebugLog("NoSuchAlgorithmException!");
		}
		
        return "";
	}
	
	private enum CommsCoreASyncState
	{
		FindBoundaryHeaderStart,
		FindContentStart,
		FindContentEnd
	}
	
	/**
	 * One task per request. The fields below carry parser state between successive 1024-byte
	 * reads.
	 */
	class RequestTask extends AsyncTask<String, String, String>
	{
		String ProtocolID = "";
		
		boolean mCanAppendContentData = true;
		String mBoundaryName = null;
		String mBoundaryHeaderData = new String();
		// Kept as bytes until the part completes, so a character split across reads decodes whole.
		ByteArrayOutputStream mContentData = new ByteArrayOutputStream();
		CommsCoreASyncState mASyncState = CommsCoreASyncState.FindBoundaryHeaderStart;
		/**
		 * Persists across ParseMIMEMessage calls, so a delimiter split across two reads still
		 * matches.
		 */
		int charFindCount = 0;
		int contentIndex = 0;
		
	    @Override
	    protected String doInBackground(String... uri) 
	    {
	    	// Arguments are URL, body, and protocol id, in that order.
	    	ProtocolID = uri[2];
	    	
	        HttpPost httpPost = new HttpPost(uri[0]);
	        httpPost.addHeader("Content-Type", "application/xml; charset=UTF-8");
	        
	        try {
				StringEntity strEntity = new StringEntity(uri[1], "UTF-8");
				httpPost.setEntity(strEntity);
			}
	        catch (UnsupportedCharsetException e) {
				DebugLog("UnsupportedCharsetException!");
			}
	        
	        HttpClient httpclient = new DefaultHttpClient();
	        
	        HttpResponse response = null;
	        String responseString = null;
	        
			try {
				// On failure an error event is sent and response stays null, so no data events
				// follow and null is returned.
				response = httpclient.execute(httpPost);
			}
			catch (ClientProtocolException e) 
			{
				DebugLog("ClientProtocolException!");
				SendEventError(CommsErrorType.UNKNOWN, ProtocolID);
			}
			catch (IOException e) 
			{
				DebugLog("IOException!");
				SendEventError(CommsErrorType.NOT_REACHABLE, ProtocolID);
			}
			
			if(response != null)
			{
				try 
				{
					StatusLine statusLine = response.getStatusLine();
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						
						setupOnResponse(response);
						
						// A boundary parameter in Content-Type means multipart. The body is parsed
						// as it streams in 1024-byte chunks.
						if(isMIMEMessage())
						{
		                    byte[] buffer = new byte[1024];
		                    int length = 0;
		                    InputStream input = response.getEntity().getContent();

		                    while( ( length = input.read(buffer) ) > 0)
		                    {
		   	                     ParseMIMEMessage(buffer, length);
		                    }
		                    input.close();
						}
						else
						{
							// Single-part responses emit BEGIN, RECEIVE (with no data), then
							// COMPLETE with the whole body, all at content index 0.
							SendEvent(CommsEventType.DID_DATA_BEGIN, null, ProtocolID, 0);
							ByteArrayOutputStream out = new ByteArrayOutputStream();
	
							response.getEntity().writeTo(out);
							
							SendEvent(CommsEventType.DID_DATA_RECEIVE, null, ProtocolID, 0);
							
							out.close();
							responseString = out.toString();
							
							SendEvent(CommsEventType.DID_DATA_COMPLETE, responseString, ProtocolID, 0);
						}
					}
					else
					{
						DebugLog("HTTP Error " + statusLine.getStatusCode());
						if(statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND)
						{
							SendEventError(CommsErrorType.FOUR_ZERO_FOUR, ProtocolID);
						}
						else
						{
							SendEventError(CommsErrorType.UNKNOWN, ProtocolID);
						}
						
						//Closes the connection. A status with no body, such as 204, has no entity.
						EntityUtils.consume(response.getEntity());
						// Only reaches the catch below, which just logs, as the error event for
						// this status has already been sent.
						throw new IOException(statusLine.getReasonPhrase());
	
					}
				}
				catch(IOException e)
				{
					DebugLog("IOException!");
					// A body that breaks off while it is read still ends the request for the engine.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						SendEventError(CommsErrorType.NOT_REACHABLE, ProtocolID);
					}
				}
			}
	        
	        // Closes every connection this request's client opened, a stream left open included.
	        httpclient.getConnectionManager().shutdown();
	        return responseString;
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	        super.onPostExecute(result);
	    }
	
		/**
		 * XML content types enable accumulating part content for the COMPLETE event. Without a
		 * Content-Type header the boundary stays null, so the response is treated as single-part.
		 */
		void setupOnResponse(HttpResponse response)
		{
			StatusLine statusLine = response.getStatusLine();
			
			Header hd = response.getFirstHeader("Content-Type");
			if(hd != null)
			{
				String contentType = hd.getValue();
				
				DebugLog("response code=" + statusLine.getStatusCode() + " Content-Type=" + contentType);
				
				// Split out Content-Type
			    String[] headerTextArray = contentType.split(";");
			    if(headerTextArray.length > 0)
			    {
			    	String val = headerTextArray[0];
					DebugLog("headerTextArray=" + val);
	
					if(val.equalsIgnoreCase("application/xml") || val.equalsIgnoreCase("text/xml"))
					{
						mCanAppendContentData = true;
					}
					else
					{
						mCanAppendContentData = false;
					}
			    }
			    
			    String boundaryVal = FindValueForField("boundary", contentType);
			    if(boundaryVal == null)
			    {
			    	mBoundaryName = null;
			    }
		    	else
		    	{
		    		mBoundaryName = boundaryVal;
		    	}
			}
			
			mBoundaryHeaderData = "";
			mContentData.reset();
		}
		
		boolean isMIMEMessage()
		{
			return (mBoundaryName != null);
		}
		
		/**
		 * Spaces are stripped from names, and whitespace and quotes from values. For example,
		 * ("boundary", "multipart/mixed; boundary=\"xyz\"") returns "xyz". A value keeps any "=" after
		 * the first. The first match wins; null if none.
		 */
		String FindValueForField(String findField, String text)
		{
			String[] textArray = text.split(";");
			for(int i = 0; i < textArray.length; i++)
			{
				String[] fieldArray = textArray[i].split("=", 2);
				if(fieldArray.length > 1)
				{
					String field = fieldArray[0].replace(" ", "");
					String fieldValue = fieldArray[1];
					String s = fieldValue.trim().replace("\"", "");
					
					if(findField.equals(field))
					{
						return s;
					}
				}
			}
			return null;
		}
		
		/**
		 * A three-state scan: the boundary name plus CRLF, then the blank line ending the part
		 * headers, then CRLF-- starting the next delimiter.
		 */
		void ParseMIMEMessage(byte[] data, long dataLength)
		{
			long boundaryS = 0, boundaryE = dataLength;
			long contentS = 0, contentE = dataLength;

			boolean appendHeader = false;
			boolean appendContent = false;

			String headerStartFind = mBoundaryName + "\r\n";
			byte[] headerStartFindBytes = headerStartFind.getBytes();
			long hsLen = headerStartFind.length();
			
			String contentStartFind = "\r\n\r\n";
			byte[] contentStartFindBytes = contentStartFind.getBytes();
			long csLen = contentStartFind.length();

			String contentEndFind = "\r\n--";
			byte[] contentEndFindBytes = contentEndFind.getBytes();
			long ceLen = contentEndFind.length();

			for(int b = 0; b < dataLength; b++)
			{
				if(mASyncState == CommsCoreASyncState.FindBoundaryHeaderStart)
				{
					if(charFindCount < hsLen && data[b] == headerStartFindBytes[charFindCount])
					{
						charFindCount++;
					}
					else
					{
						charFindCount = 0;
					}
					
					if(charFindCount == hsLen)
					{
						b += 1;
						boundaryS = b;
						// Pointing content start at the buffer end makes the end-of-buffer flush
						// append no content while headers are still being read.
						contentS = dataLength;
						
						charFindCount = 0;
						mASyncState = CommsCoreASyncState.FindContentStart;
					}
				}
				else if(mASyncState == CommsCoreASyncState.FindContentStart)
				{
					if(charFindCount < csLen && data[b] == contentStartFindBytes[charFindCount])
					{
						charFindCount++;
					}
					else
					{
						charFindCount = 0;
					}
					
					if(charFindCount == csLen)
					{
						// If CRLFCRLF occupies bytes 10 to 13, the header ends before byte 12
						// (keeping one CRLF), and content starts at 14, the first byte scanned
						// for the delimiter, so an empty part ends there.
						boundaryE = b - 1;
						contentS = b + 1;
						contentE = dataLength;
						
						charFindCount = 0;
						appendHeader = true;
						mASyncState = CommsCoreASyncState.FindContentEnd;
					}
				}
				else if(mASyncState == CommsCoreASyncState.FindContentEnd)
				{
					if(charFindCount < ceLen && data[b] == contentEndFindBytes[charFindCount])
					{
						charFindCount++;
					}
					else
					{
						// The byte that breaks a match may start the delimiter, as the second CR of
						// content that ends with a line break does.
						charFindCount = (data[b] == contentEndFindBytes[0]) ? 1 : 0;
					}
					
					if(charFindCount == ceLen)
					{
						// Points at the CR of "\r\n--". For example, a match ending at byte 23
						// gives contentE 20, so the delimiter is excluded.
						contentE = b - (ceLen - 1);
						charFindCount = 0;
						appendContent = true;
						mASyncState = CommsCoreASyncState.FindBoundaryHeaderStart;
					}
				}
				
				// Flushes at the end of every buffer as well as on completion, so headers split
				// across reads are concatenated. Only header bytes are flushed: a buffer of content
				// or of text between parts adds nothing.
				if(b >= (dataLength - 1) || appendHeader)
				{
					if(boundaryS <= boundaryE && (appendHeader || mASyncState == CommsCoreASyncState.FindContentStart))
					{
						mBoundaryHeaderData += new String(data, (int)boundaryS, (int)(boundaryE - boundaryS));
					}
					
					if(appendHeader)
					{
						DebugLog("boundary header=" + mBoundaryHeaderData);
						
						buildDataDict(mBoundaryHeaderData);
						mBoundaryHeaderData = "";
						
						// The first part is also reported as plain DATA events for listeners that
						// ignore multipart.
						if(contentIndex == 0)
							SendEvent(CommsEventType.DID_DATA_BEGIN, null, ProtocolID, contentIndex);
						SendEvent(CommsEventType.DID_MULTIDATA_BEGIN, null, ProtocolID, contentIndex);
					}
					appendHeader = false;
					
					boundaryS = contentS;
				}
				
				if(b >= (dataLength - 1) || appendContent)
				{
					// Only XML parts are accumulated. Other parts still send RECEIVE chunks, but
					// COMPLETE carries null. Once a part has completed, the rest of the buffer is not
					// content, so it is neither sent again nor added to the next part.
					boolean inContent = appendContent || mASyncState == CommsCoreASyncState.FindContentEnd;
					if(mCanAppendContentData && inContent && contentE >= contentS)
					{
						mContentData.write(data, (int)contentS, (int)(contentE - contentS));
					}
					
					if(inContent && contentE >= contentS)
					{
						String stringData = new String(data, (int)contentS, (int)(contentE - contentS));
						if(contentIndex == 0)
							SendEvent(CommsEventType.DID_DATA_RECEIVE, stringData, ProtocolID, contentIndex);
						SendEvent(CommsEventType.DID_MULTIDATA_RECEIVE, stringData, ProtocolID, contentIndex);
					}
					
					if(appendContent)
					{
						String tempData = null;
						
						// A delimiter that began in the previous read left its first bytes in the
						// content; they are taken off again.
						if(mCanAppendContentData && contentE < contentS)
						{
							byte[] content = mContentData.toByteArray();
							mContentData.reset();
							mContentData.write(content, 0, content.length - (int)(contentS - contentE));
						}
						
						if(mContentData.size() > 0)
						{
							tempData = mContentData.toString();
						}
						
						if(contentIndex == 0)
							SendEvent(CommsEventType.DID_DATA_COMPLETE, tempData, ProtocolID, contentIndex);
						SendEvent(CommsEventType.DID_MULTIDATA_COMPLETE, tempData, ProtocolID, contentIndex);
						
						
						mContentData.reset();
						// Counts completed parts across the whole response, not per buffer.
						contentIndex++;
					}
					appendContent = false;
				}
			}
		}
		
		/**
		 * CRLF becomes ":" and the text is split on ":" into alternating name and value entries.
		 * "Content-Type: text/xml\r\n" gives ["Content-Type", " text/xml"]. A ":" inside a value
		 * shifts the pairing.
		 */
		void buildDataDict(String data)
		{
			String replace1 = data.replace("\r\n", ":");
			String replace2 = replace1.replace("\r", "");
			String replace3 = replace2.replace("\n", "");
			String[] msgArray = replace3.split(":");
			
			for(int i = 0; i < msgArray.length; i += 2)
			{
				String header = msgArray[i];
				String headerText = null;
				if((i + 1) < msgArray.length)
					headerText = msgArray[i+1];
				
				if(headerText != null)
				{
					if(header.equals("Content-Disposition"))
					{
						//Just remove spaces if we are going to use the field in comparisons
						String[] headerTextArray = headerText.split(";");
						if(headerTextArray.length > 0)
						{
							String val = headerTextArray[0].replace(" ", "");
						}
						
						String name = FindValueForField("name", headerText);
						String fileName = FindValueForField("filename", headerText);
					}
					
					if(header.equals("Content-Type"))
					{
						//Just remove spaces if we are going to use the field in comparisons
						String[] headerTextArray = headerText.split(";");
						if(headerTextArray.length > 0)
						{
							String val = headerTextArray[0].replace(" ", "");
							
							if(val != null)
							{
								// Compared case-sensitively, after spaces are removed.
								if(val.equals("application/xml") || val.equals("text/xml"))
								{
									mCanAppendContentData = true;
								}
								else
								{
									mCanAppendContentData = false;
								}
							}
						}
						
						String name = FindValueForField("name", headerText);
						String charset = FindValueForField("charset", headerText);
					}
				}
			}
		}
	}
	
	private void SendEvent(CommsEventType eventType, String response, String ProtocolID, int ContentIndex)
	{
		if(Engine.g_OpenGLActivity != null)
		{
			Engine.g_OpenGLActivity.CommsSendEvent(eventType.ordinal(), CommsErrorType.NONE.ordinal(), response, ProtocolID, ContentIndex);
		}
	}
	
	/**
	 * Error events carry an empty response and content index -1.
	 */
	private void SendEventError(CommsErrorType errorType, String ProtocolID)
	{
		if(Engine.g_OpenGLActivity != null)
		{
			Engine.g_OpenGLActivity.CommsSendEvent(CommsEventType.ERROR.ordinal(), errorType.ordinal(), "", ProtocolID, -1);
		}
	}
}
