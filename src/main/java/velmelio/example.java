package velmelio;

class example
{

	/*
	 * Function: main(String[])
	 *
	 * @description
	 * reads the host id text in args[0], writes it back, names this
	 * machine and checks the ids against it
	 *
	 * @return void; the last line printed is the number l_host answers
	 */
	public static void
	main(String[] args)
	{
		// Exit code 2 marks a usage error, apart from the normal run's 0.
		if (args.length < 1)
		{
			System.err.println("usage: velmelio.example '\"ID ID ...\"'");
			System.exit(2);
		}
		lm_handle job = new lm_handle();
		// A null list means no id was read, so l_host is never called with it.
		hostid list = hostid.l_get_id(job, args[0], 0);
		if (list == null)
		{
			System.out.println("no host id in: " + args[0]);
			return;
		}
		System.out.println(list.toString());
		System.out.println("hostname: " + hostid.l_get_local_hostname());
		System.out.println("address: " + hostid.l_get_local_ip());
		System.out.println(hostid.l_host(job, list));
	}
}
