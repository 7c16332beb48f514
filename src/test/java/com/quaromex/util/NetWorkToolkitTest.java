/*
 * Checks checkAlive by driving a loopback server through listening, overloaded and closed states,
 * then checks each interface view entry by entry. The expected values are read from whatever
 * interfaces the host has, so the test holds on any machine.
 */
package com.quaromex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Uses loopback only, and holds the views against java.net.NetworkInterface on this machine.
 */
public class NetWorkToolkitTest
{
	private final NetWorkToolkit toolkit = NetWorkToolkit.builder.newInstance();
	
	/**
	 * The timeout bounds the queue-filling loop, which ends only once a connect times out.
	 */
	@Test(timeout = 30000)
	public void checksTcpReachability() throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Declared outside the try so the check after the server closes can reuse the port number.
		int port;
		List<Socket> queued = new ArrayList<>();
		// Port 0 takes a free port and backlog 1 keeps the accept queue short, so few sockets fill
		// it; the server never calls accept.
		try (ServerSocket server = new ServerSocket(0, 1, loopback))
		{
			port = server.getLocalPort();
			assertTrue(toolkit.checkAlive(loopback.getHostAddress(), port));
			// Once the accept queue is full, connects to the port go unanswered until checkAlive's
			// timeout, where the system's own would take minutes.
			for (boolean answered = true; answered; )
			{
				Socket socket = new Socket();
				// Each socket is kept, even one whose connect timed out, so finally can close them
				// all.
				queued.add(socket);
				try
				{
					socket.connect(new InetSocketAddress(loopback, port), 500);
				}
				catch (SocketTimeoutException e)
				{
					answered = false;
				}
			}
			assertFalse(toolkit.checkAlive(loopback.getHostAddress(), port));
		}
		finally
		{
			for (Socket socket : queued)
				socket.close();
		}
		// With the server closed the port no longer listens, and checkAlive is false again.
		assertFalse(toolkit.checkAlive(loopback.getHostAddress(), port));
	}
	
	@Test
	public void firstNonLoopbackIpv4AndMtu() throws Exception
	{
		Pair<NetworkInterface, InetAddress> pair = toolkit.getFirstNonLocalhostNetworkInterface();
		InetAddress address = toolkit.getFirstNonLocalhostInetAddress();
		assertEquals(pair.getSecond(), address);
		// Set when any interface holds a non-loopback IPv4 address, the case in which the toolkit
		// must return an interface.
		boolean held = false;
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(ni.getInetAddresses()))
				held |= a instanceof Inet4Address && !a.isLoopbackAddress();
		assertEquals(held, pair.getFirst() != null);
		// With no such address both lookups give null and getMtu falls back to 1500.
		if (pair.getFirst() == null)
		{
			assertNull(address);
			assertEquals(1500, toolkit.getMtu());
			return;
		}
		assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
		// The address must belong to the interface returned with it, and getMtu reports that
		// interface's MTU.
		assertTrue(Collections.list(pair.getFirst().getInetAddresses()).contains(address));
		assertEquals(pair.getFirst().getMTU(), toolkit.getMtu());
	}
	
	@Test
	public void interfacesToAddresses() throws Exception
	{
		Map<String, List<String>> all = toolkit.allAddress();
		Map<String, List<String>> view = toolkit.ipView();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			// Addresses are compared as host-address strings, in the order the interface
			// enumerates them.
			List<String> hosts = Collections.list(ni.getInetAddresses()).stream().map(InetAddress::getHostAddress).collect(Collectors.toList());
			assertEquals(hosts, all.get(ni.getName()));
			// allAddress keeps an interface with no address as an empty list, while ipView gives
			// null for it.
			assertEquals(hosts.isEmpty() ? null : hosts, view.get(ni.getName()));
		}
		// The loopback interface holds the loopback address, so ipView must list it.
		assertTrue(view.containsKey(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName()));
	}
	
	@Test
	public void interfacesToHardwareAddresses() throws Exception
	{
		Map<String, List<String>> view = toolkit.macView();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			byte[] hardware = ni.getHardwareAddress();
			// An interface without a hardware address must get no entry in macView.
			if (hardware == null)
			{
				assertFalse(view.containsKey(ni.getName()));
				continue;
			}
			String mac = view.get(ni.getName()).get(0);
			// Only the first string is checked: uppercase hex pairs joined by hyphens.
			assertTrue(mac, mac.matches("[0-9A-F]{2}(-[0-9A-F]{2})*"));
			String[] parts = mac.split("-");
			byte[] parsed = new byte[parts.length];
			for (int i = 0; i < parts.length; i++)
				parsed[i] = (byte) Integer.parseInt(parts[i], 16);
			assertArrayEquals(hardware, parsed);
		}
	}
}
