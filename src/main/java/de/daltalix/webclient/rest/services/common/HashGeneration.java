/*
 * Builds SHA-256 print hashes in three steps: initHash creates a digest, addPrintHash serialises
 * properties to a canonical UTF-8 text and feeds it in, and hashToString finishes the digest as
 * hex. createPrintHash chains the three for one property set. Calling addPrintHash several times
 * on one digest hashes the sets in call order. The canonical text comes from appendValue, which
 * writes maps, collections, arrays and plain values recursively.
 */
package de.daltalix.webclient.rest.services.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * SHA-256 hashes over the data of printed documents. A hash depends only on the content: map
 * entries are taken in key order, so two property sets with the same keys and values give the
 * same hash whatever their insertion order.
 */
public class HashGeneration
{
	private static final String ALGORITHM = "SHA-256";

	private HashGeneration()
	{
	}

	public static MessageDigest initHash()
	{
		try
		{
			return MessageDigest.getInstance(ALGORITHM);
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java runtime provides SHA-256
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Feeds the properties, with nested maps and lists, into the digest.
	 */
	public static void addPrintHash(Properties properties, MessageDigest hash)
	{
		// The whole structure is written to one string first and then hashed in a single update.
		StringBuilder text = new StringBuilder();
		appendValue(text, properties);
		hash.update(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Completes the digest and returns it as lower-case hex; the digest is reset afterwards.
	 */
	public static String hashToString(MessageDigest hash)
	{
		return HexFormat.of().formatHex(hash.digest());
	}

	public static String createPrintHash(Properties properties)
	{
		MessageDigest hash = initHash();
		addPrintHash(properties, hash);
		return hashToString(hash);
	}

	private static void appendValue(StringBuilder text, Object value)
	{
		if (value instanceof Map<?, ?> map)
		{
			List<Map.Entry<?, ?>> entries = new ArrayList<>(map.entrySet());
			// Keys are compared by their String.valueOf text, so mixed key types can be sorted
			// too; the sort is stable, so keys with equal text keep the map's iteration order.
			entries.sort((e1, e2) -> String.valueOf(e1.getKey()).compareTo(String.valueOf(e2.getKey())));
			text.append('{');
			for (Map.Entry<?, ?> entry : entries)
			{
				// Keys also go through appendValue, so they get the same length prefix as values.
				appendValue(text, entry.getKey());
				text.append('=');
				appendValue(text, entry.getValue());
				text.append(';');
			}
			text.append('}');
		}
		else if (value instanceof Collection<?> collection)
		{
			text.append('[');
			// Collections keep their own iteration order, so for lists the order of the items
			// changes the hash.
			for (Object item : collection)
			{
				appendValue(text, item);
				text.append(',');
			}
			text.append(']');
		}
		else if (value instanceof Object[] array)
		{
			// An array is written exactly like a list holding the same items.
			appendValue(text, Arrays.asList(array));
		}
		else
		{
			// Any other value, null included, is written as its String.valueOf text prefixed with its
			// length, so "a,b" cannot be mistaken for two items.
			String string = String.valueOf(value);
			// For example, the map {b=1, a=xy} becomes {1:a=2:xy;1:b=1:1;}.
			text.append(string.length()).append(':').append(string);
		}
	}
}
