/*
 * Supplies the host connection, the program library and the converter objects that the wrapper
 * subclasses use to turn Java values into parameter bytes and to decode output data. Every field
 * is static and created once when the class loads, so one AS400 object and one instance of each
 * converter serve every subclass and every call. The names give the layout: txtN is N characters
 * of text, decN is packed with N digits and no decimals, dec13_2 is packed with 13 digits of which
 * 2 are decimals, zdecN is zoned, and each array names its element converter and count.
 */
package no.brivovel.rpg;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;

import no.brivovel.mobilbank.server.Config;

public class BaseRpgWrapper {
	
	/**
	 * Read from Config at class load; if Config throws here, this class fails to initialize and
	 * every subclass fails with it.
	 */
	protected static final String RPG_LIBRARY = Config.getProgramLibrary();

	/**
	 * One connection object is shared by every ProgramCall the subclasses create; it is not final,
	 * so reassigning it affects every later call.
	 */
	protected static AS400 sys = Config.getAS400();

	/*
	 * Text declarations
	 */
	protected static AS400Text txt1 = new AS400Text(1);
	/**
	 * Each text converter produces exactly N bytes and pads shorter strings with blanks, which is
	 * why LogRpgWrapper truncates values to these same limits first.
	 */
	protected static AS400Text txt2 = new AS400Text(2);
	protected static AS400Text txt3 = new AS400Text(3);
	protected static AS400Text txt8 = new AS400Text(8);
	protected static AS400Text txt10 = new AS400Text(10);
	protected static AS400Text txt11 = new AS400Text(11);
	protected static AS400Text txt15 = new AS400Text(15);
	protected static AS400Text txt20 = new AS400Text(20);
	protected static AS400Text txt26 = new AS400Text(26);
	protected static AS400Text txt27 = new AS400Text(27);
	protected static AS400Text txt30 = new AS400Text(30);
	protected static AS400Text txt36 = new AS400Text(36);
	protected static AS400Text txt40 = new AS400Text(40);
	protected static AS400Text txt55 = new AS400Text(55);
	protected static AS400Text txt60 = new AS400Text(60);
	protected static AS400Text txt64 = new AS400Text(64);
	protected static AS400Text txt100 = new AS400Text(100);
	protected static AS400Text txt200 = new AS400Text(200);
	protected static AS400Text txt10000 = new AS400Text(10000);
	
	/*
	 * Packed decimal declarations (Desimaltall med fortegn)
	 */
	protected static AS400PackedDecimal dec1 = new AS400PackedDecimal(1, 0);
	/**
	 * A packed field of N digits takes N/2 rounded down plus one bytes, so dec5 is 3 bytes, dec8
	 * is 5 bytes and dec11 is 6 bytes.
	 */
	protected static AS400PackedDecimal dec2 = new AS400PackedDecimal(2, 0);
	protected static AS400PackedDecimal dec3 = new AS400PackedDecimal(3, 0);
	protected static AS400PackedDecimal dec4 = new AS400PackedDecimal(4, 0);
	protected static AS400PackedDecimal dec5 = new AS400PackedDecimal(5, 0);
	protected static AS400PackedDecimal dec6 = new AS400PackedDecimal(6, 0);
	protected static AS400PackedDecimal dec7 = new AS400PackedDecimal(7, 0);
	protected static AS400PackedDecimal dec8 = new AS400PackedDecimal(8, 0);
	protected static AS400PackedDecimal dec9 = new AS400PackedDecimal(9, 0);
	protected static AS400PackedDecimal dec10 = new AS400PackedDecimal(10, 0);
	protected static AS400PackedDecimal dec11 = new AS400PackedDecimal(11, 0);
	/**
	 * 13 digits with 2 after the point: 7 bytes, with a largest magnitude of 99999999999.99.
	 */
	protected static AS400PackedDecimal dec13_2 = new AS400PackedDecimal(13, 2);

	/*
	 * Array declarations:
	 */
	protected static AS400Array arrayDec11 = new AS400Array(dec11, 99);
	/**
	 * An array's byte length is its element length times its count: arrayDec11 is 6 × 99 = 594
	 * bytes and arrayTxt30 is 30 × 99 = 2970 bytes.
	 */
	protected static AS400Array arrayDec5 = new AS400Array(dec5, 99);
	protected static AS400Array arrayTxt30 = new AS400Array(txt30, 99);
	protected static AS400Array arrayTxt55 = new AS400Array(txt55, 99);
	protected static AS400Array arrayTxt1 = new AS400Array(txt1, 99);
	protected static AS400Array arrayDec13_2 = new AS400Array(dec13_2, 99);
	protected static AS400Array arrayTxt2 = new AS400Array(txt2, 99);
	
	/**
	 * Each array999 field holds 1000 elements; array999Dec13_2 is 7 × 1000 = 7000 bytes.
	 */
	protected static AS400Array array999Dec13_2 = new AS400Array(dec13_2, 1000);
	protected static AS400Array array999Dec6 = new AS400Array(dec6, 1000);
	protected static AS400Array array999Txt40 = new AS400Array(txt40, 1000);
	protected static AS400Array array999Txt1 = new AS400Array(txt1, 1000);
	protected static AS400Array array999Dec5 = new AS400Array(dec5, 1000);
	protected static AS400Array array999Dec11 = new AS400Array(dec11, 1000);
	protected static AS400Array array999Txt26 = new AS400Array(txt26, 1000);
	protected static AS400Array array999Txt30 = new AS400Array(txt30, 1000);

	/**
	 * Arrays of 500 elements; array500Dec8 is 5 × 500 = 2500 bytes.
	 */
	protected static AS400Array array500Dec13_2 = new AS400Array(dec13_2, 500);
	protected static AS400Array array500Dec8 = new AS400Array(dec8, 500);
	protected static AS400Array array500Txt40 = new AS400Array(txt40, 500);
	protected static AS400Array array500Txt1 = new AS400Array(txt1, 500);
	protected static AS400Array array500Txt30 = new AS400Array(txt30, 500);
	protected static AS400Array array500Txt20 = new AS400Array(txt20, 500);
	protected static AS400Array array500Dec11 = new AS400Array(dec11, 500);
	protected static AS400Array array500Txt3 = new AS400Array(txt3, 500);
	protected static AS400Array array500Txt8 = new AS400Array(txt8, 500);
	protected static AS400Array array500Txt10 = new AS400Array(txt10, 500);
	protected static AS400Array array500Dec4 = new AS400Array(dec4, 500);
	protected static AS400Array array500Dec5 = new AS400Array(dec5, 500);
	protected static AS400Array array500Dec7 = new AS400Array(dec7, 500);

	/*
	 * Zoned decimal declarations
	 */
	protected static AS400ZonedDecimal zdec1 = new AS400ZonedDecimal(1, 0);
	/**
	 * Zoned decimals use one byte per digit, so zdec11 is 11 bytes where dec11 is 6.
	 */
	protected static AS400ZonedDecimal zdec2 = new AS400ZonedDecimal(2, 0);
	protected static AS400ZonedDecimal zdec3 = new AS400ZonedDecimal(3, 0);
	protected static AS400ZonedDecimal zdec4 = new AS400ZonedDecimal(4, 0);
	protected static AS400ZonedDecimal zdec5 = new AS400ZonedDecimal(5, 0);
	protected static AS400ZonedDecimal zdec6 = new AS400ZonedDecimal(6, 0);
	protected static AS400ZonedDecimal zdec7 = new AS400ZonedDecimal(7, 0);
	protected static AS400ZonedDecimal zdec8 = new AS400ZonedDecimal(8, 0);
	protected static AS400ZonedDecimal zdec9 = new AS400ZonedDecimal(9, 0);
	protected static AS400ZonedDecimal zdec10 = new AS400ZonedDecimal(10, 0);
	protected static AS400ZonedDecimal zdec11 = new AS400ZonedDecimal(11, 0);

}
