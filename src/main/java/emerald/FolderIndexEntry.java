/*
 * Formats one message's index record as a single string of fields joined by a one-character
 * separator, decoded from byte 0xfe with the platform default charset. All three methods fill
 * empty fields the same way and use the same field order: state, attachment, subject, from name,
 * from email, to name, to email, date, time, size, file. getStringLine adds CRLF after the
 * lowercased file name. getStringFile leaves out the file name but keeps the trailing separator.
 * Defaults are written back into the public fields, so calling any method can change the entry.
 */
package emerald;

public class FolderIndexEntry
{
	public String state = "0"; //$NON-NLS-1$
	public String attachment = "0"; //$NON-NLS-1$
	public String fromName = " "; //$NON-NLS-1$
	public String fromEmail = " "; //$NON-NLS-1$
	public String toName = " "; //$NON-NLS-1$
	public String toEmail = " "; //$NON-NLS-1$
	public String subject = " "; //$NON-NLS-1$
	public String date = "00-00-0000"; //$NON-NLS-1$
	public String time = "00:00:00"; //$NON-NLS-1$
	public String size = "0"; //$NON-NLS-1$
	public String file = " "; //$NON-NLS-1$

	public FolderIndexEntry()
	{
	}

	public String getString()
	{
		// Rebuilt on every call; because the platform default charset decodes the byte, the
		// separator character can differ between platforms.
		String separator = new String(new byte[] { (byte) 0xfe });

		// Empty fields are replaced in place, so these seven fields never yield two separators in
		// a row; date, time, size and file are not checked, and a null field throws
		// NullPointerException here.
		if(state.length() == 0)
			state = "0"; //$NON-NLS-1$
		if(attachment.length() == 0)
			attachment = "0"; //$NON-NLS-1$

		if(subject.length() == 0)
			subject = " "; //$NON-NLS-1$
		if(fromName.length() == 0)
			fromName = " "; //$NON-NLS-1$
		if(fromEmail.length() == 0)
			fromEmail = " "; //$NON-NLS-1$
		if(toName.length() == 0)
			toName = " "; //$NON-NLS-1$
		if(toEmail.length() == 0)
			toEmail = " "; //$NON-NLS-1$

		return state+separator+attachment+separator+subject+separator+fromName+separator+fromEmail+
			separator+toName+separator+toEmail+separator+date+separator+time+separator+size+separator+
			file.toLowerCase();
	}

	public String getStringLine()
	{
		String separator = new String(new byte[] { (byte) 0xfe });

		if(state.length() == 0)
			state = "0"; //$NON-NLS-1$
		if(attachment.length() == 0)
			attachment = "0"; //$NON-NLS-1$

		if(subject.length() == 0)
			subject = " "; //$NON-NLS-1$
		if(fromName.length() == 0)
			fromName = " "; //$NON-NLS-1$
		if(fromEmail.length() == 0)
			fromEmail = " "; //$NON-NLS-1$
		if(toName.length() == 0)
			toName = " "; //$NON-NLS-1$
		if(toEmail.length() == 0)
			toEmail = " "; //$NON-NLS-1$

		return state+separator+attachment+separator+subject+separator+fromName+separator+fromEmail+
			separator+toName+separator+toEmail+separator+date+separator+time+separator+size+separator+
			file.toLowerCase()+"\r\n"; //$NON-NLS-1$
	}

	public String getStringFile()
	{
		String separator = new String(new byte[] { (byte) 0xfe });

		if(state.length() == 0)
			state = "0"; //$NON-NLS-1$
		if(attachment.length() == 0)
			attachment = "0"; //$NON-NLS-1$

		if(subject.length() == 0)
			subject = " "; //$NON-NLS-1$
		if(fromName.length() == 0)
			fromName = " "; //$NON-NLS-1$
		if(fromEmail.length() == 0)
			fromEmail = " "; //$NON-NLS-1$
		if(toName.length() == 0)
			toName = " "; //$NON-NLS-1$
		if(toEmail.length() == 0)
			toEmail = " "; //$NON-NLS-1$

		return state+separator+attachment+separator+subject+separator+fromName+separator+fromEmail+
			separator+toName+separator+toEmail+separator+date+separator+time+separator+size+separator;

	}

}
