/*
 * Tests the host id reader and checker: each test makes a new lm_handle job, reads id text with
 * hostid.l_get_id, then asserts on the parsed fields, the text toString writes back, or the number
 * l_host answers. The host check builds its ids from this machine's own address.
 */
package velmelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import org.junit.Test;

public class hostidTest
{

	/*
	 * Function: check(String)
	 *
	 * @description
	 * reads the id list with a new job and checks it against this machine
	 *
	 * @return the number l_host answers
	 */
	private static int
	check(String ids)
	{
		lm_handle job = new lm_handle();
		int rc = hostid.l_host(job, hostid.l_get_id(job, ids, 0));
		// The answer from l_host is expected to equal the error left on the job, so a result of 0
		// also means no error was recorded.
		assertEquals(rc, job.lm_errno);
		return rc;
	}

	/*
	 * Function: internet(String)
	 *
	 * @description
	 * reads one INTERNET= id
	 *
	 * @return its four octets, -1 for "*"
	 */
	private static short[]
	internet(String addr)
	{
		return hostid.l_get_id(new lm_handle(), "INTERNET=" + addr, 0).internet;
	}

	@Test
	public void
	parse_and_write_back()
	{
		lm_handle job = new lm_handle();
		hostid list = hostid.l_get_id(job, "\"ANY USER=bob  HOSTNAME=vm DISPLAY=:0 INTERNET=192.168.*.7 1ffffffff\"", 0);
		// The expected text has the double space collapsed and the nine-digit 1ffffffff written
		// back as ffffffff.
		assertEquals("HOSTID=\"ANY USER=bob HOSTNAME=vm DISPLAY=:0 INTERNET=192.168.*.7 ffffffff\"", list.toString());
		assertEquals("HOSTID=USER=bob", hostid.l_get_id(job, "USER=bob", 0).toString());
		hostid ether = hostid.l_get_id(job, "0a1b2c3d4eff", 0);
		assertEquals(hostid.HOSTID_ETHER, ether.type);
		assertArrayEquals(new byte[] {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, (byte)0xff}, ether.hostid_eth);
		assertEquals(0x89abcdef, hostid.l_get_id(job, "DISK_SERIAL_NUM=89abcdef", 0).hostid_value);
		// Eight f digits are expected to wrap to the int value -1.
		assertEquals(-1, hostid.l_get_id(job, "VSN=ffffffff", 0).hostid_value);
		assertEquals(0, hostid.getHexValue("xyz"));
		assertEquals(0, job.lm_errno);
	}

	@Test
	public void
	internet_address_rules()
	{
		// A short address spreads its last part over the remaining octets: 259 is 1*256+3, giving
		// 1 then 3, and 65538 is 1*65536+2, giving 1, 0, 2.
		assertArrayEquals(new short[] {10, 1, 1, 3}, internet("10.1.259"));
		assertArrayEquals(new short[] {10, 1, 0, 2}, internet("10.65538"));
		assertArrayEquals(new short[] {10, -1, -1, -1}, internet("10.*"));
		assertArrayEquals(new short[] {10, 1, -1, -1}, internet("10.1.*"));
	}

	@Test
	public void
	host_check()
	{
		String myip = hostid.l_get_local_ip();
		String head = myip.substring(0, myip.lastIndexOf('.') + 1);
		int last = Integer.parseInt(myip.substring(head.length()));
		// Same network, last octet plus one with 255 wrapping to 0, so it differs from this
		// machine's address.
		String other = "INTERNET=" + head + ((last + 1) % 256);
		assertEquals(0, check("ANY " + other));
		assertEquals(0, check("DEMO"));
		assertEquals(0, check("USER=bob INTERNET=" + myip));
		assertEquals(0, check("INTERNET=" + head + "*"));
		assertEquals(-9, check(other));
		// With ANY last instead of first the check is expected to fail, so list order changes the
		// answer.
		assertEquals(-9, check(other + " ANY"));
	}

	@Test
	public void
	local_name_and_address() throws Exception
	{
		InetAddress local = InetAddress.getLocalHost();
		assertEquals(local.getHostName(), hostid.l_get_local_hostname());
		assertEquals(local.getHostAddress(), hostid.l_get_local_ip());
	}
}
