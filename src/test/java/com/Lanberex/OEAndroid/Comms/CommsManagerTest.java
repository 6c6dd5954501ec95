/*
 * Tests the comms manager end to end against a local HTTP server, and tests its multipart parser
 * directly. The end-to-end tests post through EngineCalls.callNative and use EngineCalls.await to
 * wait for each exact engine event expected. The parser tests feed bytes to a RequestTask, split
 * the way network reads might split them. startServer runs before each test, binding a fresh
 * server to a free loopback port and building the activity, and stopServer shuts the server down
 * afterwards.
 */
package com.Lanberex.OEAndroid.Comms;

import static org.junit.Assert.assertEquals;

import com.Lanberex.OEAndroid.GLActivity.OpenGL2Activity;
import com.Lanberex.Sentinel4.EngineCalls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith( RobolectricTestRunner.class )
public class CommsManagerTest
{
	private HttpServer server;
	private String base;
	/**
	 * Body of the last request to /single; the server's thread writes it and the test thread reads
	 * it.
	 */
	private volatile String received;

	private static void answer( HttpExchange exchange, int status, String type, String body ) throws IOException
	{
		byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", type );
		exchange.sendResponseHeaders( status, bytes.length );
		exchange.getResponseBody().write( bytes );
		exchange.close();
	}

	@Before
	public void startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back below to build base.
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/single", exchange -> {
			received = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			answer( exchange, 200, "text/xml", "<r>ok</r>" );
		} );
		server.createContext( "/multi", exchange -> answer( exchange, 200, "multipart/mixed; boundary=XYZ",
				"--XYZ\r\nContent-Type: text/xml\r\n\r\n<a>1</a>\r\n--XYZ\r\nContent-Type: text/xml\r\n\r\n<b>2</b>\r\n--XYZ--\r\n" ) );
		server.createContext( "/missing", exchange -> answer( exchange, 404, "text/plain", "gone" ) );
		server.createContext( "/empty", exchange -> {
			// A length of -1 declares that there is no body, so the answer is an empty 204.
			exchange.sendResponseHeaders( 204, -1 );
			exchange.close();
		} );
		// Promises 100 bytes, sends 3, then closes the connection.
		server.createContext( "/cut", exchange -> {
			exchange.getResponseHeaders().set( "Content-Type", "text/xml" );
			exchange.sendResponseHeaders( 200, 100 );
			exchange.getResponseBody().write( "<r>".getBytes( StandardCharsets.UTF_8 ) );
			exchange.close();
		} );
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Robolectric.buildActivity( OpenGL2Activity.class ).setup();
	}

	/** Feeds a multipart answer to a request's parser in the given reads; each read's chars are its bytes. */
	private static void parse( String protocolID, String contentType, String... reads )
	{
		// RequestTask is an inner class, so it is created through a CommsManager instance.
		CommsManager.RequestTask task = new CommsManager().new RequestTask();
		task.ProtocolID = protocolID;
		BasicHttpResponse response = new BasicHttpResponse( HttpVersion.HTTP_1_1, 200, "OK" );
		response.setHeader( "Content-Type", contentType );
		// Gives the task the Content-Type header, and with it the boundary, before any bytes are
		// parsed.
		task.setupOnResponse( response );
		for( String read : reads )
		{
			byte[] bytes = read.getBytes( StandardCharsets.ISO_8859_1 );
			task.ParseMIMEMessage( bytes, bytes.length );
		}
	}

	@After
	public void stopServer()
	{
		server.stop( 0 );
	}

	@Test
	public void aSinglePartAnswerReachesTheEngineWithTheKeyHashed() throws Exception
	{
		EngineCalls.callNative( "NativeCommsPost", base + "/single", "<a><key>abc</key></a>", "P1" );
		EngineCalls.await( "EngineCommsSendEvent(1, 0, null, P1, 0)" );
		EngineCalls.await( "EngineCommsSendEvent(2, 0, null, P1, 0)" );
		EngineCalls.await( "EngineCommsSendEvent(3, 0, <r>ok</r>, P1, 0)" );
		// The server received the key's text replaced by its hexadecimal hash, with the rest of
		// the body unchanged.
		assertEquals( "<a><key>900150983cd24fb0d6963f7d28e17f72</key></a>", received );
	}

	@Test
	public void eachPartOfAMultipartAnswerReachesTheEngine() throws Exception
	{
		EngineCalls.callNative( "NativeCommsPost", base + "/multi", "<a/>", "P2" );
		// The first part arrives as two events and the second as one; the last argument is the
		// part's index.
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <a>1</a>, P2, 0)" );
		EngineCalls.await( "EngineCommsSendEvent(3, 0, <a>1</a>, P2, 0)" );
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <b>2</b>, P2, 1)" );
	}

	@Test
	public void notFoundAndUnreachableAreErrors() throws Exception
	{
		int closedPort;
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			// The socket is closed when the block exits, so nothing listens on this port and the
			// later post cannot connect.
			closedPort = socket.getLocalPort();
		}
		EngineCalls.callNative( "NativeCommsPost", base + "/missing", "<a/>", "P3" );
		// The 404 and the refused connection are expected with different codes, 3 and 2, each with
		// empty content and index -1.
		EngineCalls.await( "EngineCommsSendEvent(0, 3, , P3, -1)" );
		EngineCalls.callNative( "NativeCommsPost", "http://127.0.0.1:" + closedPort + "/", "<a/>", "P4" );
		EngineCalls.await( "EngineCommsSendEvent(0, 2, , P4, -1)" );
	}

	@Test
	public void aPartEndsAtItsOwnDelimiter() throws Exception
	{
		// The boundary holds "=", the first part ends with a line break and the second is empty.
		parse( "R1", "multipart/mixed; boundary=\"a=b\"",
				"--a=b\r\nContent-Type: text/xml\r\n\r\n<a>1</a>\r\n\r\n--a=b\r\nContent-Type: text/xml\r\n\r\n\r\n--a=b\r\n"
				+ "Content-Type: text/xml\r\n\r\n<c/>\r\n--a=b--\r\n" );
		// The line break just before a delimiter belongs to the delimiter, so the first part keeps
		// only its own extra CRLF, and the empty second part arrives as null.
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <a>1</a>\r\n, R1, 0)" );
		EngineCalls.await( "EngineCommsSendEvent(6, 0, null, R1, 1)" );
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <c/>, R1, 2)" );
	}

	@Test
	public void eachPartKeepsItsOwnBytesAcrossReads() throws Exception
	{
		// An e-acute split over two reads, a read of content alone, a delimiter split over two
		// reads, a plain-text part, and an XML part that ends with its read.
		parse( "R2", "multipart/mixed; boundary=XYZ",
				"--XYZ\r\nContent-Type: text/xml\r\n\r\n<a>\u00c3",
				"\u00a911",
				"</a>\r",
				"\n--XYZ\r\nContent-Type: text/plain\r\n\r\nplain\r\n--XYZ\r\nContent-Type: text/xml\r\n\r\n<b/>\r\n--XY",
				"Z\r\nContent-Type: text/xml\r\n\r\n<c/>\r\n--XYZ--\r\n" );
		// Chars C3 and A9 are the two UTF-8 bytes of e-acute, and they come out as one char only
		// because the part's bytes are kept across the read boundary.
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <a>\u00e911</a>, R2, 0)" );
		// The text/plain part is expected with null content.
		EngineCalls.await( "EngineCommsSendEvent(6, 0, null, R2, 1)" );
		// The delimiter split into --XY and Z still ends the part right after <b/>.
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <b/>, R2, 2)" );
		EngineCalls.await( "EngineCommsSendEvent(6, 0, <c/>, R2, 3)" );
	}

	@Test
	public void anEmptyOrBrokenOffAnswerIsAnError() throws Exception
	{
		// Each request runs on the calling thread, so a failure in it fails the test.
		ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
		EngineCalls.callNative( "NativeCommsPost", base + "/empty", "<a/>", "P5" );
		EngineCalls.await( "EngineCommsSendEvent(0, 1, , P5, -1)" );
		EngineCalls.callNative( "NativeCommsPost", base + "/cut", "<a/>", "P6" );
		// The cut-off answer is expected with code 2, the same as the unreachable host, while the
		// empty 204 is expected with code 1.
		EngineCalls.await( "EngineCommsSendEvent(0, 2, , P6, -1)" );
	}
}
