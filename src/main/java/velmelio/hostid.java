package velmelio;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class hostid
{

	static final String CVSId = "$Id";
	short override;

	static final int NO_EXTENDED = 1;
	short type;

	static final short HOSTID_LONG = 1;
	static final short HOSTID_ETHER = 2;
	static final short HOSTID_ANY = 3;
	static final short HOSTID_USER = 4;
	static final short HOSTID_DISPLAY = 5;
	static final short HOSTID_HOSTNAME = 6;
	static final short HOSTID_ID_MODULE = 8;
	static final short HOSTID_STRING = 9;
	static final short HOSTID_FLEXID1_KEY = 10;
	static final short HOSTID_DISK_SERIAL_NUM = 11;
	static final short HOSTID_INTERNET = 12;
	static final short HOSTID_DEMO = 13;
	static final short HOSTID_FLEXID2_KEY = 14;
	static final short HOSTID_FLEXID3_KEY = 15;
	static final short HOSTID_FLEXID4_KEY = 16;
	static final short HOSTID_FLEXID5_KEY = 17;
	static final short HOSTID_SERNUM_ID = 18;
	static final short HOSTID_DOMAIN = 19;
	static final short HOSTID_FLEXLOCK = 22;
	static final short HOSTID_FLEXID6_KEY = 23;
	static final short HOSTID_INTEL32 = 24;
	static final short HOSTID_INTEL64 = 25;
	static final short HOSTID_INTEL96 = 26;
	static final short HOSTID_PC_CPU = 27;

	short representation;

	static final short HOSTID_REP_NORMAL = 0;
	static final short HOSTID_REP_DECIMAL = 1;

	long data;

	String hostid_user;
	String hostid_display;
	String hostid_hostname;
	String hostid_domain;
	short internet[];
	String hostid_sernum_id;
	byte hostid_eth[];
	int hostid_value;
	hostid next;

	static final String HOSTID_USER_STRING = "USER=";
	static final String HOSTID_HOSTNAME_STRING = "HOSTNAME=";
	static final String HOSTID_DISPLAY_STRING = "DISPLAY=";
	static final String HOSTID_STRING_STRING = "ID_STRING=";
	static final String HOSTID_SERNUM_ID_STRING = "ID=";
	static final String HOSTID_INTERNET_STRING = "INTERNET=";
	static final String HOSTID_FLEXID6_KEY_STRING = "FLEXID=6-";
	static final String HOSTID_FLEXID1_KEY_STRING = "FLEXID=7-";
	static final String HOSTID_FLEXID2_KEY_STRING = "FLEXID=8-";
	static final String HOSTID_FLEXID3_KEY_STRING = "FLEXID=9-";
	static final String HOSTID_FLEXID4_KEY_STRING = "FLEXID=A-";
	static final String HOSTID_FLEXID_FILE_KEY_STRING = "FLEXID=FILE-";
	static final String HOSTID_DISK_SERIAL_NUM_STRING = "DISK_SERIAL_NUM=";
	static final String HOSTID_DOMAIN_STRING = "DOMAIN=";

	static final String SHORTHOSTID_STRING_STRING = "IDS=";
	static final String SHORTHOSTID_DISK_SERIAL_NUM_STR = "VSN=";
	static final String SHORTHOSTID_FLEXID1_KEY_STRING = "FLX=";
	static final String SHORTHOSTID_FLEXID6_KEY_STRING = "FL6=";

	static final int ETHER_LEN = 6;

	
	/*
	 * Function: getHexValue(String str)
	 *
	 * @description
	 *      takes an hex string, and returns an integer.
	 *	e.g. getHexValue("abcd") returns 0xabcd (43981)
	 *
	 * @return
	 *	Returns: an integer representing the string, or 0 if it's not hex
	 *
	 */
	static int
	getHexValue(String str)
	{
		int val = 0;
		try {
			val = (int)Long.parseLong(str, 16);
		} catch (NumberFormatException nfe){;}
		return val;
	}
	public void hostid(){}

	/*
	 * Function: inet_to_addr(String, short[])
	 *
	 * @description
	 * internal function to pack an IP address string into 4, 8 bit fields
	 *
	 * @return void
	 */
	private static void
	inet_to_addr( String inetstr, short[] to_addr) {

		int cnt = 0;
		int last_ndx = 0;
		int vals[] = new int[4];
		int ndx = 0;

		while ((ndx = inetstr.indexOf('.', ndx)) != -1)
		{
			try {
				String sval = inetstr.substring(last_ndx, ndx);
				// A field starting with '*' becomes -1, the "don't care" value that l_inet_cmp
				// skips.
				if (sval.charAt(0) == '*') {
					vals[cnt] = -1;
				} else {
					vals[cnt]  = Integer.parseInt(sval);
				}
				cnt++;
			} catch (StringIndexOutOfBoundsException sioob){
			}  catch (NumberFormatException nfe){;}
			last_ndx = ++ndx;
		}

		try {
			String sval = inetstr.substring(last_ndx);
			if (sval.charAt(0) == '*') {
				vals[cnt] = -1;
			} else {
				vals[cnt] = Integer.parseInt(sval);
			}
			cnt++;
		} catch (NumberFormatException nfe){;}

		// Only the first cnt-1 fields are copied as whole octets here; the switch below spreads
		// the last field.
		for (ndx = 0; ndx < (cnt -1); ndx++)
			to_addr[ndx] = (short)vals[ndx];
		switch(cnt) {
		case 2:
			if (vals[1] == -1) {
				to_addr[3] = -1;
			to_addr[2] = -1;
			to_addr[1] = -1;
			} else {
			to_addr[1] = (short)((vals[1] & 0x00ff0000) >> 16);
			to_addr[2] = (short)((vals[1] & 0x0000ff00) >> 8);
			to_addr[3] = (short)( vals[1] & 0x000000ff);
			}
			break;
		case 3:
			if (vals[2] == -1) {
				to_addr[3] = -1;
			to_addr[2] = -1;
		} else {
			to_addr[2] = (short)((vals[2] & 0x0000ff00) >> 8);
			to_addr[3] = (short)( vals[2] & 0x000000ff);
		}
			break;
		case 4:
			to_addr[3] = (short)vals[3]; 
			break;
		// With one field or none, the whole address is zeroed.
		default:
		to_addr[3] = 0;
		to_addr[2] = 0;
		to_addr[1] = 0;
		to_addr[0] = 0;
			break;
		}
	}
	/*
	 * Function: l_get_id(lm_handle, String, int)
	 *
	 * @description
	 * Function to create a hostid from a string...can be
	 * a long...ethernet address "USER=username",
	 * "HOSTNAME=hostname", "DISPLAY=display", or "INTERNET=localhost",
	 * or "ANY"
	 *
	 * @return a hostid pointer
	 */
	static hostid 
	l_get_id(lm_handle job, String name, int isdup)
	{
		String	curid;
		StringTokenizer st;
		hostid   hostid_list = null;
		hostid   hostid_ptr = null;
		hostid   tmphostid = null;
		// remove any leading/trailing quotes around the whole hostid list
		if (name.startsWith("\""))
			name = name.substring(1);
		if (name.endsWith("\"")) 
		{
			try {
				name = name.substring(0, name.length()-1);
			} 
			catch (StringIndexOutOfBoundsException sioob){}
		}
		//
 		// Decide what to do with the string
 		//
		hostid_ptr = null;
		// The tokenizer skips runs of spaces, so empty ids are never produced. The list keeps the
		// input order.
		st = new StringTokenizer(name, " ");
		while (true)
		{
			try{
				curid = st.nextToken();
			} catch (NoSuchElementException nse) { break; }
			//
			// Process the next id
			//
			tmphostid = l_get_one_id(job, curid, isdup);
			if (hostid_list == null) 
			{
				hostid_list = hostid_ptr = tmphostid;
			} else {	
				hostid_ptr.next = tmphostid;
				hostid_ptr = tmphostid;
			}
		}
    		return hostid_list;
	}
	/*
	 * Function: l_get_local()
	 *
	 * @description
	 * call java inet and find the ip address of this computer
	 *
	 * @return: The local address as "hostname/ip", or null
	 */
	private static String
	l_get_local()
	{
		String ins = null;
		InetAddress inet = null;
		try {
			inet = InetAddress.getLocalHost();
			if (inet != null)
				ins = inet.toString();
		} catch (UnknownHostException uhe){
			ins = null;
		}
		return ins;

	}

	/*
	 * Function: l_get_local_hostname()
	 *
	 * @description
	 * call java inet and find the hostname of this computer
	 *
	 * @return: A String representation of the local computers hostname or null
	 */
	static String
	l_get_local_hostname()
	{
		String inetstr = l_get_local();
		if (inetstr == null) return null;
		// InetAddress.toString() yields "hostname/address"; the hostname part may be empty.
		int ndx = inetstr.indexOf("/");
		if (ndx == -1) return null;
		try {
			return(inetstr.substring(0, ndx));
		} catch (StringIndexOutOfBoundsException sioob) {}
		return null;
	}

	// returns the ip address part of the local address, or null
	static String
	l_get_local_ip()
	{
		String inetstr = l_get_local();
		if (inetstr == null) return null;
		int ndx = inetstr.indexOf("/");
		if (ndx == -1) return null;
		return (inetstr.substring(ndx + 1));
	}
	/*
	 * Function: l_get_one_id(lm_handle, String, int)
	 *
	 * @description
	 * Decide what type of id the hostid_string refers to.
	 *
	 * @return hostid structure for this hostid
	 */
	private static hostid	
	l_get_one_id(lm_handle job, String hostid_string, int isdup)
	{
		hostid	id;
		id = new hostid();
		boolean ishex = true;
		int	hid_len = hostid_string.length();
		String hexstr = "0123456789abcdefABCDEF";
		// An empty string counts as hex here, but the length checks below keep it out of the ETHER
		// branch.
		for(int i = 0; i < hostid_string.length(); i++)
		if (hexstr.indexOf(hostid_string.charAt(i)) == -1) 
			{
				ishex = false;
				break;
			} 
		
		if (hostid_string.equalsIgnoreCase("DEMO"))
  		{
			id.type = HOSTID_DEMO;
		}
		else if (hostid_string.equalsIgnoreCase("ANY"))
		{
    			id.type = HOSTID_ANY;
		} 
		else if (hostid_string.startsWith(HOSTID_USER_STRING))
		{
    			id.type = HOSTID_USER;
    			id.hostid_user =
				hostid_string.substring(HOSTID_USER_STRING.length());
		} 
		else if (hostid_string.startsWith(HOSTID_DISPLAY_STRING))
		{
		    	id.type = HOSTID_DISPLAY;
		    	id.hostid_display =
				hostid_string.substring(HOSTID_DISPLAY_STRING.length());
        	} 
		else if (hostid_string.startsWith(HOSTID_SERNUM_ID_STRING))
		{
		    	id.type = HOSTID_SERNUM_ID;
		    	id.hostid_sernum_id =
				hostid_string.substring(HOSTID_SERNUM_ID_STRING.length());
        	} 
		else if (hostid_string.startsWith(HOSTID_HOSTNAME_STRING))
		{
	    		id.type = HOSTID_HOSTNAME;
		   	id.hostid_hostname =
				hostid_string.substring(HOSTID_HOSTNAME_STRING.length());
		} 
		else if (hostid_string.startsWith(HOSTID_DOMAIN_STRING))
		{
			id.type = HOSTID_DOMAIN;
			// The domain is kept in hostid_hostname; toStringOne has no DOMAIN case, so it prints
			// as UNKNOWN.
			id.hostid_hostname = 
				hostid_string.substring(HOSTID_DOMAIN_STRING.length());
 		} 
		else if (hostid_string.startsWith(HOSTID_INTERNET_STRING))
 		{
			id.type = HOSTID_INTERNET;
			id.internet = new short[4];	
			inet_to_addr(hostid_string.substring(HOSTID_INTERNET_STRING.
				length()), id.internet);
		} 
		else if ((hostid_string.length() == 12) && ishex) 
		{
			String octet = null;
			id.type = HOSTID_ETHER;
			id.hostid_eth = new byte[ETHER_LEN];
			for (int i = 0; i < ETHER_LEN; i++)
			{
				try {
					octet = hostid_string.substring(i*2, (i*2)+2);
				} catch (NumberFormatException nfe){}
				id.hostid_eth[i] = (byte)Integer.parseInt(octet, 16);
			}
		} 
		else if ((hostid_string.length() >= 6) &&
			((hostid_string.charAt(5) == '-') &&
		  	((hid_len == 9) || (hid_len == 19) || (hid_len == 29)))){
			parseIntelId(hostid_string, id);
		} 
		else if (hostid_string.startsWith(HOSTID_DISK_SERIAL_NUM_STRING)) {
			id.type = HOSTID_DISK_SERIAL_NUM;
			id.hostid_value = getHexValue(hostid_string.substring(
				HOSTID_DISK_SERIAL_NUM_STRING.length()));	
		} 
		else if (hostid_string.startsWith(SHORTHOSTID_DISK_SERIAL_NUM_STR))
		{
			id.type = HOSTID_DISK_SERIAL_NUM;
			id.hostid_value = getHexValue(hostid_string.substring(
				SHORTHOSTID_DISK_SERIAL_NUM_STR.length()));
		} 
		else {
			// This is the fallback for anything unrecognised. The value is read as hex and only
			// the low 32 bits are kept, so "1ffffffff" stores -1. Unparsable text still yields a
			// LONG hostid with value 0.
			id.type = HOSTID_LONG;
			try {
				id.hostid_value = (int)Long.parseLong(hostid_string, 16);
			} catch (NumberFormatException nfe){
				;
			}

		}
 
        	// Type 0 is left only by the Intel branch; every other branch sets a type.
        	if (id.type == 0)
		{
			return null;
		}

		return id;	
	}
	/*
	 * Function: l_host(lm_handle, hostid)
	 *
	 * @description
	 * This is where we do the hostid validations.
	 * Only internet, any and demo hostids are checked.
	 *
	 * @return
	 *	lm_handle.lm_errno
	 *
	 */
	static int
	l_host(lm_handle job, hostid hostid_list)
	{
		hostid hostids, tmphost;
		// Only the head of the list is checked for ANY or DEMO; a later ANY entry does not bypass
		// the address check.
		if ((hostid_list.type == HOSTID_ANY) ||
			(hostid_list.type == HOSTID_DEMO))
		{
			return job.lm_errno;
		}
		String myip = l_get_local_ip();
		if (myip == null)
		{
			job.SET_ERRNO(-9, 405, 0);
			return (job.lm_errno);
		}
		// The local address goes through the same parser as the license entries, so both arrays
		// use the same octet packing and wildcard rules.
		tmphost = l_get_one_id(job,
				"INTERNET=" + myip, 0);
		hostids = hostid_list;
		while (hostids != null)
		{
			if (hostids.type == HOSTID_INTERNET)
			{
				if (((l_inet_cmp(tmphost.internet, hostids.internet) == 0)))
					return job.lm_errno;
			}
			hostids = hostids.next;
		}
		// Reached only when no INTERNET entry matched the local address.
		job.SET_ERRNO(-9, 57, 0);
		return (job.lm_errno);
	}
	/*
	 * Function: l_inet_cmp(short[], short[])
	 *
	 * @description
	 * compare the input address with the address in the hostid.  The compare
	 * has to take into consideration the "don't care" fields of the hostid.
	 * These fields are set to -1.
	 *
	 * @return
	 *	Returns: 0 for match, !0 for mismatch
	 *
	 */
	private static int
	l_inet_cmp(short[] ip, short[]hostid_ip)
	{
  		int i;
  		for (i = 0; i <= 3; i++)
  		{
     			// A -1 on either side matches any value in that octet. Otherwise the sign of the
     			// result follows the first differing octet, hostid against local.
     			if (hostid_ip[i] != -1)
			if (ip[i] != -1) 
			{
				if (hostid_ip[i] > ip[i])
					return 1;
				else if (hostid_ip[i] < ip[i])
					return -1;
   			}
		}
  		return 0;
	}
	/*
	 * Function: parseIntelId(String hstr, hostid id)
	 *
	 * @description
	 * Intel style ids are not parsed; the hostid keeps type 0.
	 *
	 * @return void
	 */
	static void 
	parseIntelId(String hstr, hostid id){

	}
	/*
	 * Function: toString()
	 *
	 * @description
	 * toString method for the hostid
	 *
	 * @return String representation of the hostid
	 */
	public String
	toString()
	{
		StringBuffer sb = new StringBuffer();
		hostid tmpid = this;
		sb.append("HOSTID=");
		// Quotes are written only around a list of more than one id, the same quotes l_get_id
		// strips when reading.
		if (next != null) sb.append("\"");
			while (tmpid != null)
			{
				if (tmpid != this) sb.append(" ");
				tmpid.toStringOne(sb);
				tmpid = tmpid.next;
			}
		if (next != null) sb.append("\"");
			return sb.toString();
	}
	/*
	 * Function: toStringOne(StringBuffer)
	 *
	 * @description
	 * appends this single hostid (without its successors) to sb
	 *
	 * @return void
	 */
	public void
	toStringOne(StringBuffer sb)
	{
		if (type == HOSTID_LONG)	
		{
			// The mask undoes sign extension so the stored int prints as unsigned hex; -1 prints
			// as "ffffffff".
			sb.append(Long.toString(hostid_value & 4294967295L, 16));
		} else if (type == HOSTID_ETHER) {
			sb.append("ETHER=");
			if ((hostid_eth == null) || (hostid_eth.length == 0))
				sb.append("none");
			for (int i = 0; i < hostid_eth.length; i++)
				sb.append(hostid_eth[i]);
		} else if (type == HOSTID_ANY) {
			sb.append("ANY");
		} else   if (type == HOSTID_USER) {
			sb.append("USER=");
			sb.append(hostid_user);
		} else if (type == HOSTID_DISPLAY) {
			sb.append("DISPLAY=");
			sb.append(hostid_display);
		} else if (type == HOSTID_HOSTNAME) {
			sb.append("HOSTNAME=");
			sb.append(hostid_hostname);
		} else if (type == HOSTID_INTERNET) {
			sb.append("INTERNET=");
			if ((internet == null) || (internet.length == 0))
				sb.append("none");
			for (int i = 0; i < internet.length; i++)
			{
				// -1 is printed as "*" so a wildcard octet reads back the same way through
				// inet_to_addr.
				if (internet[i] == -1)
					sb.append("*");
				else
					sb.append(internet[i]);
				if (i < internet.length - 1)
					sb.append(".");
			}
		} else if (type == HOSTID_DEMO) {
			sb.append("DEMO");
		} else {
			sb.append("UNKNOWN=" + type);
		}
	}

}
