/*
 * Robolectric tests check two things about the HTML control (type 14): that its page's HTML comes
 * back through its JavaScript bridge, and that an HTTP POST's answer is loaded into it. Each test
 * builds a project with ProjectFixture.open, shows page 2 and clicks a button whose X1 event runs
 * an MFACT action. It then polls under a 5-second deadline, idling the main looper between checks
 * so that work posted to it runs. closeProject releases the fixture after every test.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The HTML control (type 14). Robolectric's WebView runs no JavaScript, so the test plays the
 * page's script: it answers the bridge call getHtml loads into the view through the bridge object
 * the control registered, as the browser would.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewerTest {

	@After
	public void closeProject() {
		ProjectFixture.close();
	}

	/** A click runs action 152: the HTML of the control's page is read back into a text control. */
	@Test
	public void getHtmlActionStoresThePagesHtml() throws Exception {
		// Control 1 is the HTML control, 2 a text field and 3 the button. Action 152's parameters,
		// joined by char(3), name control 1 as the source and control 2 as the destination.
		ProjectFixture.open(new String[] {
				ProjectFixture.PAGE,
				ProjectFixture.control(1, 14, 10, ", PGDPTH", ", 'http://localhost/page.html'"),
				ProjectFixture.control(2, 1, 300, "", ""),
				ProjectFixture.control(3, 5, 400, ", PGDTXT", ", 'Read'"),
				"UPDATE MFPGD SET PGDEVN = 'X1' WHERE PGDIDC = 3",
				"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (10, 2, 3, 'X1', 152, 'CTRL(1)' || char(3) || 'CTRL(2)', 1)" },
				new String[0]);
		CMyFormDlg form = ProjectFixture.show(2);
		HtmlViewer html = form.controlList.typeFourteenControls[0];
		ShadowWebView web = shadowOf(html.webView);
		// The control loads its PGDPTH address as soon as the page is shown, before any click.
		assertEquals("http://localhost/page.html", web.getLastLoadedUrl());

		assertTrue(form.controlList.findControlById(3).getView().performClick());

		// One deadline covers both waits, so the whole request and answer must finish within 5 s.
		long end = System.currentTimeMillis() + 5000;
		// getHtml asks the page by loading a javascript: URL that calls showHTML on the bridge.
		// Waiting for that URL makes sure the answer below follows the request.
		while (!web.getLastLoadedUrl().startsWith("javascript:window.K__HtmlViewer__K.showHTML(")) {
			assertTrue("getHtml did not ask the page for its HTML", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		((ContextHolder) web.getJavascriptInterface("K__HtmlViewer__K")).showHTML("<html><body><p>Hi</p></body></html>");
		// The value reaches control 2 only after work posted to the main looper runs, so each poll
		// idles it.
		while (!form.controlList.getControlValue("2").equals("<html><body><p>Hi</p></body></html>")) {
			assertTrue("the HTML did not reach the text control", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/**
	 * Action 153 command 1 with method 2 POSTs the entity and its header lines to the address and
	 * shows the answer.
	 */
	@Test
	public void postIsSentAndItsAnswerShown() throws Exception {
		// Port 0 lets the system pick a free loopback port, and the URL is built from the port it
		// got.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler runs on the server's thread and records the method, the X-Kind header and
		// the body for the checks after the wait.
		String[] request = new String[3];
		server.createContext("/form", exchange -> {
			request[0] = exchange.getRequestMethod();
			request[1] = exchange.getRequestHeaders().getFirst("X-Kind");
			request[2] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "<p>Hello Ann</p>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/form";
			// replace turns each '|' into char(3). The parameters are, in order: control 1,
			// command 1, method 2, the address, one header line, 4 and the entity.
			ProjectFixture.open(new String[] {
					ProjectFixture.PAGE,
					ProjectFixture.control(1, 14, 10, "", ""),
					ProjectFixture.control(3, 5, 400, ", PGDTXT", ", 'Send'"),
					"UPDATE MFPGD SET PGDEVN = 'X1' WHERE PGDIDC = 3",
					"INSERT INTO MFACT (ACTIDA, ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD) VALUES (10, 2, 3, 'X1', 153, "
							+ "replace('CTRL(1)|1|2|''" + url + "''|''X-Kind: test''|4|''name=Ann''', '|', char(3)), 1)" },
					new String[0]);
			CMyFormDlg form = ProjectFixture.show(2);
			ShadowWebView web = shadowOf(form.controlList.typeFourteenControls[0].webView);

			assertTrue(form.controlList.findControlById(3).getView().performClick());
			long end = System.currentTimeMillis() + 5000;
			// The answer is shown through loadDataWithBaseURL. The server has answered before
			// that, so request holds its values once the loop ends.
			while (web.getLastLoadDataWithBaseURL() == null) {
				assertTrue("the answer was not shown", System.currentTimeMillis() < end);
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			assertEquals("POST", request[0]);
			assertEquals("test", request[1]);
			assertEquals("name=Ann", request[2]);
			assertEquals("<p>Hello Ann</p>", web.getLastLoadDataWithBaseURL().data);
			assertEquals(url, web.getLastLoadDataWithBaseURL().baseUrl);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
