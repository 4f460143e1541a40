package velmelio;

class lm_handle
{

	/**
	 * Starts at 0; SET_ERRNO overwrites it, so only the latest error is kept.
	 */
	int lm_errno;

	/*
	 * Function: SET_ERRNO(int, int, int)
	 *
	 * @description
	 * records an error on this job; lm_errno takes the error number,
	 * the minor and system numbers are not kept
	 *
	 * @return void
	 */
	void
	SET_ERRNO(int err, int minor, int sys_err)
	{
		lm_errno = err;
	}
}
