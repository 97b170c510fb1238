import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Handles saving and loading of persistent game state data to record stores. In
 * addition provides utility methods for getting and setting temporary state
 * data (values and strings).
 * 
 */
public final class SaveStore
{

	/**
	 * Name of the opened record store.
	 */
	private static String storeName = null;

	/**
	 * Stream used for writing to a record store.
	 */
	private static ByteArrayOutputStream writeBuffer = null;

	/**
	 * Stream used for writing to a record store.
	 */
	private static DataOutputStream writer = null;

	/**
	 * Stream used for reading from a record store.
	 */
	private static DataInputStream reader = null;

	/**
	 * Level that is currently selected / opened.
	 */
	private static int level = 0;

	/**
	 * Screen that is shown: 0 the menu, 1 the game, 2 the high scores, 4 exit.
	 */
	private static int screen = 5;

	/**
	 * Number of temporary stored values.
	 */
	private static final int INTSLOTS = 13;

	/**
	 * Selection index shared with the screens.
	 */
	public static int selection = 0;

	/**
	 * Number of temporary stored strings.
	 */
	private static final int STRINGSLOTS = 1;

	/**
	 * Index must be 0 to 12, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private static int[] intSlots = new int[INTSLOTS];

	/**
	 * Stores a value to the temporary integer value array.
	 * 
	 * @param index
	 *            Index of the value in the value array.
	 * @param value
	 *            Value to store.
	 */
	public static final void setIntSlot(int index, int value)
	{
		intSlots[index] = value;
	}

	/**
	 * Returns a value from the temporary value array.
	 * 
	 * @param index
	 *            Index of the value in the value array.
	 * @return Stored value.
	 */
	public static final int getIntSlot(int index)
	{
		return intSlots[index];
	}

	public static int[] values;

	private static int[] valueSlots = new int[51];

	/**
	 * Stores a value to the second temporary value array.
	 * 
	 * @param index
	 *            Index of the value in the value array.
	 * @param value
	 *            Value to store.
	 */
	public static final void setValueSlot(int index, int value)
	{
		valueSlots[index] = value;
	}

	/**
	 * Returns a value from the second temporary value array.
	 * 
	 * @param index
	 *            Index of the value in the value array.
	 * @return Stored value.
	 */
	public static final int getValueSlot(int index)
	{
		return valueSlots[index];
	}

	private static String[] stringSlots = new String[STRINGSLOTS];

	/**
	 * Stores a value to the temporary strings array.
	 * 
	 * @param index
	 *            Index of the value in the strings array.
	 * @param value
	 *            String to store.
	 */
	public static final void setStringSlot(int index, String value)
	{
		stringSlots[index] = value;
	}

	/**
	 * Returns a value from the temporary strings array.
	 * 
	 * @param index
	 *            Index of the string in the strings array.
	 * @return Stored string.
	 */
	public static final String getStringSlot(int index)
	{
		return stringSlots[index];
	}

	/**
	 * Sets the current level number.
	 * 
	 * @param lev
	 *            Level number to set.
	 */
	public static final void setLevel(int lev)
	{
		level = lev;
	}

	/**
	 * Returns the current level number.
	 * 
	 * @return Current level number.
	 */
	public static final int getLevel()
	{
		return level;
	}

	/**
	 * Sets the screen to show.
	 * 
	 * @param id
	 *            Screen to show.
	 */
	public static final void setScreen(int id)
	{
		screen = id;
	}

	/**
	 * Returns the screen to show.
	 * 
	 * @return Screen to show.
	 */
	public static final int getScreen()
	{
		return screen;
	}

	public static boolean dirty;

	/**
	 * Opens a record store for reading.
	 * 
	 * @param name
	 *            Name of the record store to open.
	 * @return Data stream for reading the first record, or null on failure.
	 */
	public static final DataInputStream openReader(String name)
	{
		try
		{
			// With createIfNecessary false, a missing store throws, so callers get null and know
			// to create defaults.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try
			{
				// Record 1 holds the whole payload. getRecord returns a copy, so the store can be
				// closed right away.
				reader = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			reader = null;
		}
		// The shared reader is returned, and closeStreams closes it.
		return reader;
	}

	/**
	 * Opens a record store for writing.
	 * 
	 * @param name
	 *            Name of the record store to open.
	 * @return Data stream for writing to the record store.
	 */
	public static final DataOutputStream openWriter(String name)
	{
		// Nothing reaches the record store here. Bytes collect in memory until closeStreams, and
		// without that call nothing is saved.
		try
		{
			storeName = name;
			writeBuffer = new ByteArrayOutputStream();
			writer = new DataOutputStream(writeBuffer);
		}
		catch (Exception e)
		{
			// nothing can be done
		}
		return writer;
	}

	/**
	 * Closes the opened read/write streams, flushing also the written data to
	 * store.
	 */
	public static final void closeStreams()
	{
		try
		{
			if (writeBuffer != null)
			{
				// Flushed before the writer is closed. The bytes are already in writeBuffer
				// because DataOutputStream writes straight through.
				flushRecord();
			}
			if (writer != null)
			{
				writer.close();
				writer = null;
			}
			if (reader != null)
			{
				reader.close();
				reader = null;
			}
		}
		catch (Exception e)
		{
			// cannot handle exception.
		}
	}

	/**
	 * Flushes all opened data to store.
	 */
	private static void flushRecord()
	{
		try
		{
			byte[] data = writeBuffer.toByteArray();
			writeBuffer.close();
			// Cleared so a repeated closeStreams does not write the record again.
			writeBuffer = null;
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			try
			{
				// The first record added to a new store gets id 1, which is the id setRecord and
				// openReader use.
				if (rs.getNumRecords() > 0)
				{
					rs.setRecord(1, data, 0, data.length);
				}
				else
				{
					rs.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// Cannot handle exception
		}
	}

}
