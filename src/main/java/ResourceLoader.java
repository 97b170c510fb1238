/*
 * Loads binary data and localized strings from packed application resources. An id encodes its
 * entry: the low 15 bits index the offset table read from the head of "r0", bits 16 to 30 pick the
 * archive "r<n>", and the top bit marks a standalone resource named by its index. One archive
 * stream is kept open, with dataEnd as its read position, so reads of ascending entries skip
 * forward instead of reopening. Strings work the same way, using the "l<locale>" file,
 * stringOffsets and lastStringIndex. init must run first, because every open goes through
 * instance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	private static ResourceLoader instance;

	private static int[] offsets;

	private static int dataEnd = -2;

	private static String resourceName;

	private static DataInputStream resourceStream;

	private static int lastStringIndex = -2;

	private static DataInputStream stringStream;

	private static int[] stringOffsets;

	private static String[] localeNames;

	private static int locale = 0;

	private ResourceLoader()
	{
	}

	public static final void init()
	{
		if (instance == null)
		{
			instance = new ResourceLoader();
		}
		try
		{
			resourceName = "r0";
			InputStream is = instance.getClass().getResourceAsStream(resourceName);
			resourceStream = new DataInputStream(is);
			offsets = new int[76];
			for (int i = 0; i < offsets.length; i++)
			{
				offsets[i] = resourceStream.readInt();
			}
			// 76 ints of 4 bytes leave the stream at byte 304, so dataEnd records the current read
			// position.
			dataEnd = offsets.length * 4;
			lastStringIndex = -2;
			stringOffsets = new int[164];
			loadLocale(SaveStore.getIntSlot(2));
		}
		catch (Exception e)
		{
		}
	}

	public static final byte[] readBytes(int id)
	{
		byte[] readBuffer = null;
		if (id != -1)
		{
			try
			{
				int archiveNumber = (id & 0x7FFFFFFF) >> 16;
				DataInputStream useStream;
				// The open stream is reused only when it belongs to the same archive, sits at a
				// known position and the target lies at or after that position, because skipping
				// cannot go backwards.
				if ((dataEnd != -2) && (offsets[id & 0x7FFF] >= dataEnd) && (resourceName.equals("r" + archiveNumber)) &&
						((id & 0x80000000) == 0))
				{
					resourceStream.skipBytes(offsets[id & 0x7FFF] - dataEnd);
					useStream = resourceStream;
				}
				else
				{
					if (resourceStream != null)
					{
						resourceStream.close();
						resourceStream = null;
					}
					resourceName = "r" + archiveNumber;
					useStream = openStream(id);
				}
				readBuffer = new byte[getEntrySize(id)];
				useStream.readFully(readBuffer);
				// After an archive read the stream stays open and ends exactly at offset plus
				// length. A standalone file is closed instead and the position is forgotten.
				if ((id & 0x80000000) == 0)
				{
					dataEnd = offsets[id & 0x7FFF] + readBuffer.length;
					resourceStream = useStream;
				}
				else
				{
					dataEnd = -2;
					useStream.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return readBuffer;
	}

	public static final DataInputStream openStream(int resourceId)
	{
		DataInputStream returnStream = null;
		if (resourceId != -1)
		{
			try
			{
				String resName;
				if ((resourceId & 0x80000000) != 0)
				{
					resName = "" + (resourceId & 0x7FFF);
				}
				else
				{
					resName = "r" + ((resourceId & 0x7FFFFFFF) >> 16);
				}
				InputStream sourceStream = instance.getClass().getResourceAsStream(resName);
				returnStream = new DataInputStream(sourceStream);
				if ((resourceId & 0x80000000) == 0)
				{
					returnStream.skipBytes(offsets[resourceId & 0x7FFF]);
				}
			}
			catch (Exception e)
			{
			}
		}
		dataEnd = -2;
		return returnStream;
	}

	public static final Image loadImage(int id)
	{
		Image returnImage = null;
		if (id != -1)
		{
			byte[] loadedBytes = readBytes(id);
			try
			{
				returnImage = Image.createImage(loadedBytes, 0, loadedBytes.length);
			}
			catch (Exception e)
			{
			}
		}
		return returnImage;
	}

	public static final int getEntrySize(int id)
	{
		int returnSize = 0;
		if (id != -1)
		{
			int entryIndex = id & 0x7FFF;
			if ((id & 0x80000000) == 0)
			{
				// Negative offsets are passed over when searching for the next entry. For example,
				// offsets 1000, -1 and 1500 at indexes 3 to 5 give entry 3 a size of 500.
				int nextIndex = entryIndex + 1;
				while (offsets[nextIndex] < 0)
				{
					nextIndex++;
				}
				if ((nextIndex < 75) && (offsets[nextIndex] > offsets[entryIndex]))
				{
					returnSize = offsets[nextIndex] - offsets[entryIndex];
				}
				else
				{

					// When no later entry bounds this one, the end offset comes from the slot at
					// index 75 plus the archive number.
					returnSize = offsets[75 + ((id & 0x7FFFFFFF) >> 16)] - offsets[entryIndex];
				}
			}
			else
			{
				// Standalone sizes are stored negated, so an offset of -2048 means 2048 bytes.
				returnSize = -offsets[entryIndex];
			}
		}
		return returnSize;
	}

	public static final void closeStreams()
	{
		try
		{
			if (resourceStream != null)
			{
				dataEnd = -2;
				resourceStream.close();
				resourceStream = null;
			}
			if (stringStream != null)
			{
				lastStringIndex = -2;
				stringStream.close();
				stringStream = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	public static final String[] getLocaleNames()
	{
		if (localeNames == null)
		{
			Vector locales = new Vector();
			try
			{
				int i = 0;
				InputStream is;
				closeStringStream();
				// Files l0, l1 and so on are probed until the first missing one. Each name is the
				// UTF string after a 7-byte header, and the list is cached after the first call.
				while ((is = instance.getClass().getResourceAsStream("l" + i)) != null)
				{
					stringStream = new DataInputStream(is);
					stringStream.skipBytes(7);
					locales.addElement(stringStream.readUTF());
					stringStream.close();
					stringStream = null;
					i++;
				}
			}
			catch (IOException exc)
			{
			}
			localeNames = new String[locales.size()];
			for (int i = 0; i < localeNames.length; i++)
			{
				localeNames[i] = (String)locales.elementAt(i);
			}
			lastStringIndex = -2;
		}
		return localeNames;
	}

	public static final int findLocaleIndex()
	{
		int num = -1;
		try
		{
			int i = 0;
			String locale = System.getProperty("microedition.locale");
			if (locale != null)
			{
				InputStream is;
				closeStringStream();
				while ((is = instance.getClass().getResourceAsStream("l" + i)) != null)
				{
					stringStream = new DataInputStream(is);
					// Here the leading UTF string is read without skipping a header. Its first two
					// characters are compared with those of the device locale, and -1 is returned
					// when the property is missing or nothing matches.
					String name = stringStream.readUTF();
					stringStream.close();
					stringStream = null;
					if (name.substring(0, 2).equals(locale.substring(0, 2)))
					{
						num = i;
						break;
					}
					i++;
				}
			}
			lastStringIndex = -2;
		}
		catch (Exception exc)
		{
		}
		return num;
	}

	public static final void loadLocale(int num)
	{
		try
		{
			InputStream is;
			// A missing locale file leaves the current locale and its offsets unchanged.
			if ((is = instance.getClass().getResourceAsStream("l" + num)) != null)
			{
				closeStringStream();
				stringStream = new DataInputStream(is);
				stringStream.skipBytes(7);
				stringStream.readUTF();
				for (int i = 0; i < stringOffsets.length; i++)
				{
					stringOffsets[i] = stringStream.readInt();
				}
				lastStringIndex = -2;
				locale = num;
			}
		}
		catch (Exception exc)
		{
		}
	}

	private static void closeStringStream() throws IOException
	{
		if (stringStream != null)
		{
			stringStream.close();
			stringStream = null;
		}
	}

	private static String replaceText(String t, String r, String s)
	{
		int startIndex;
		if ((startIndex = t.indexOf(r)) >= 0)
		{
			int endIndex = startIndex + r.length();
			return t.substring(0, startIndex) + s + t.substring(endIndex);
		}
		return t;
	}

	public static final synchronized String getString(int id)
	{
		return getFormattedString(id, null);
	}

	public static final synchronized String getFormattedString(int id, String[] params)
	{
		String returnString = null;
		if (id != -1)
		{
			try
			{
				// Reading string id leaves the stream at string id + 1, which is stored as
				// lastStringIndex. A request at or after that index skips the gap, and any earlier
				// request reopens the file. For example, after string 10, fetching 13 skips
				// offsets[13] - offsets[11].
				if ((lastStringIndex == -2) || (id < lastStringIndex))
				{
					closeStringStream();
					InputStream sourceInput = instance.getClass().getResourceAsStream("l" + locale);
					stringStream = new DataInputStream(sourceInput);
					stringStream.skipBytes(stringOffsets[id]);
				}
				else
				{
					stringStream.skipBytes(stringOffsets[id] - stringOffsets[lastStringIndex]);
				}
				returnString = stringStream.readUTF();
				if (id < 163)
				{
					lastStringIndex = id + 1;
				}
				else
				{
					// After the last string, 163, the position is unknown, so the next call
					// reopens the file.
					lastStringIndex = -2;
				}
				if (params != null)
				{
					// A single parameter replaces "%U", while several replace "%0U", "%1U" and so
					// on. Only the first occurrence of each marker is replaced.
					if (params.length == 1)
					{
						returnString = replaceText(returnString, "%U", params[0]);
					}
					else
					{
						for (int i = 0; i < params.length; i++)
						{
							returnString = replaceText(returnString, "%" + i + "U", params[i]);
						}
					}
				}
			}
			catch (Exception e)
			{
				lastStringIndex = -2;
			}
		}
		return returnString;
	}
}
