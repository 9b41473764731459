/*
 * Codec for ListMessage: an item count as a big-endian int, followed by each FileEntry2 in list
 * order, encoded by one shared FileEntryCodec. write emits the size first so that read knows how
 * many items follow; read collects them into a linked list.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ListMessageCodec implements DataCodec<Message2>
{
	private final FileEntryCodec itemCodec = new FileEntryCodec();

	public Message2 read(InputStream is) throws IOException
	{
		int count = IntCodec.readBigEndianValue(is);
		List<FileEntry2> items = readItems(is, count);
		return new ListMessage(items);
	}

	public void write(Message2 message, OutputStream os) throws IOException
	{
		ListMessage lm = (ListMessage) message;
		IntCodec.writeBigEndianValue(lm.items.size(), os);
		writeItems(lm.items, os);
	}

	private List<FileEntry2> readItems(InputStream is, int count) throws IOException
	{
		// A count of zero or less reads nothing. While the shared AbstractEvent flag is set, the
		// loop stops after the first item.
		boolean flag = AbstractEvent.flag;
		List<FileEntry2> items = CollectionTools.newLinkedList();
		while (count-- > 0)
		{
			items.add(itemCodec.read(is));
			if (flag) break;
		}
		return items;
	}

	private void writeItems(List<FileEntry2> items, OutputStream os) throws IOException
	{
		// The same flag check applies here: when it is set, only the first item is written,
		// although the full size was already sent.
		boolean flag = AbstractEvent.flag;
		for (FileEntry2 item : items)
		{
			itemCodec.write(item, os);
			if (flag) break;
		}
	}
}
