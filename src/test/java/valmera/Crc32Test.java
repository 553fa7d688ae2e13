/*
 * Tests that unnamed.Crc32 gives a reflected CRC-32 started at 0 with no final inversion, that its
 * update calls can be chained over split data, that its int and byte conversions are
 * little-endian, and that readInt takes exactly four bytes or throws EOFException.
 */
package valmera;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import org.junit.Test;

import unnamed.Crc32;

public class Crc32Test {
	/**
	 * Starting from 0 with no final inversion, the checksum is the usual CRC-32 of the data xor the
	 * usual CRC-32 of as many zero bytes.
	 */
	@Test
	public void checksumIsCrc32FromZero() {
		byte[] data = "123456789".getBytes();
		CRC32 usual = new CRC32();
		usual.update(data);
		CRC32 zeros = new CRC32();
		zeros.update(new byte[data.length]);
		// The CRC is linear in start value and data, so xoring java.util.zip.CRC32's result with
		// its CRC of as many zero bytes cancels its all-ones start and final inversion; the int
		// cast keeps the low 32 bits of getValue's long.
		assertEquals((int)(usual.getValue() ^ zeros.getValue()), Crc32.compute(data));
		// The first call covers "1234" and the second continues from its result with "56789",
		// which must match the whole.
		assertEquals(Crc32.compute(data), Crc32.update(Crc32.update(0, data, 4), "56789".getBytes()));
	}
	
	@Test
	public void intsAreLittleEndian() throws IOException {
		// 0x01020304 goes least significant byte first, giving 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, Crc32.toBytes(0x01020304));
		assertEquals(0x01020304, Crc32.readInt(new ByteArrayInputStream(new byte[] { 4, 3, 2, 1 })));
		int[] pixels = { 0xFFFFFFFF, 0x00FF8040 };
		// 0xFFFFFFFF checks that set sign bits survive the round trip of two ints through eight
		// bytes.
		assertArrayEquals(pixels, Crc32.bytesToInts(Crc32.intsToBytes(pixels, 0, 2), 0, 8));
		assertArrayEquals(Crc32.toBytes(0x00FF8040), Crc32.intsToBytes(pixels, 1, 1));
	}
	
	@Test
	public void readIntTakesAllFourBytesOrThrows() throws IOException {
		// Each read hands out at most one byte, so readInt passes only if it keeps reading until
		// four bytes have arrived.
		InputStream byteByByte = new ByteArrayInputStream(new byte[] { 4, 3, 2, 1 }) {
			public synchronized int read(byte[] bytes, int offset, int length) {
				return super.read(bytes, offset, Math.min(length, 1));
			}
		};
		assertEquals(0x01020304, Crc32.readInt(byteByByte));
		try {
			Crc32.readInt(new ByteArrayInputStream(new byte[] { 4, 3 }));
			fail("a cut short int was returned");
		} catch (EOFException expected) {
		}
	}
}
