/*
 * Runs ScienceOnRestAPI against a local ScienceOnServer. The API is pointed at the server through
 * a system property that is set before the API object is built. The upload test goes through
 * start, status, sensor setup, data collection and stop, in that order, using the unique code that
 * start leaves in myuniqid. It then reads the server's /state JSON to confirm each step arrived.
 * The other test checks that calls with an unknown code return false and leave the server's
 * message in retmsg.
 */
package com.ixvivik.kd.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import servers.ScienceOnServer;

@RunWith(RobolectricTestRunner.class)
public class ScienceOnRestAPITest
{
	private ScienceOnServer server;
	private ScienceOnRestAPI api;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the server choose a free port, which port() returns.
		server = new ScienceOnServer(0);
		server.addModule("M7", new String[] { "Cooling water", "Hanbit", "2", "3" });
		// The property holds the base URL and must be set before the ScienceOnRestAPI constructor
		// runs. stopServer clears it again.
		System.setProperty("kdtesla.scienceon.url", "http://127.0.0.1:" + server.port() + "/sensorapi/");
		api = new ScienceOnRestAPI();
	}

	@After
	public void stopServer()
	{
		System.clearProperty("kdtesla.scienceon.url");
		server.stop();
	}

	@Test
	public void uploadStartsSendsSensorTypesAndDataAndStops() throws Exception
	{
		assertTrue(api.setScienceOnStart("M7"));
		String uid = api.myuniqid;
		// myinfo contains the module's first field ("Cooling water") and its fourth field ("3"),
		// each after its label.
		assertTrue(api.myinfo.contains("탐구명:Cooling water") && api.myinfo.contains("반:3"));
		assertTrue(api.setScienceOnStatus(uid));

		OnSesnorType temp = new OnSesnorType("unit_001", "Temp", "C", 1);
		assertTrue(api.setScienceOnSetSensor(uid, new OnSesnorType[] { temp }));
		OnCollectItem point = new OnCollectItem();
		point.sensorType = temp.sensorType;
		point.sensorNicNm = temp.sensorNicNm;
		point.channelCode = temp.channelCode;
		point.sensorData = "21.5000";
		point.collectDate = "2026-03-24 10:00:00.0";
		point.collectUnit = "C";
		point.dataType = "01";
		assertTrue(api.setScienceOnCollection(uid, new OnCollectItem[] { point }));
		assertTrue(api.setScienceOnStop(uid));

		String state = new String(new URL("http://127.0.0.1:" + server.port() + "/state").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(state, state.contains("\"uniqueCode\":\"" + uid + "\",\"modumId\":\"M7\""));
		assertTrue(state, state.contains("\"status\":\"off\",\"stopped\":\"true\""));
		// Pins the exact form in which the registered sensor reaches the server: its type,
		// nickname and a two-digit channel code.
		assertTrue(state, state.contains("\"sensors\":[{\"sensorType\":\"TEMP\",\"sensorNicNm\":\"Temp\",\"channelCode\":\"01\"}]"));
		assertTrue(state, state.contains("\"sensorData\":\"21.5000\""));
	}

	@Test
	public void unknownUniqueCodeIsRefused()
	{
		assertFalse(api.setScienceOnStatus("NOSUCHCODE"));
		assertFalse(api.setScienceOnStop("NOSUCHCODE"));
		// retmsg holds the server's message from the last call, here the stop.
		assertEquals("등록되지 않은 고유번호입니다.", api.retmsg);
	}
}
