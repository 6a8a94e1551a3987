/*
 * Builds fixed filesystem path strings and one plain string by joining one-letter constants
 * through small helpers. createSytesm gives "/system/", createNib "bin/", createDtaa "/data/" and
 * createLoacl "local/". The results are constant, so each call returns equal text.
 */
package no.fp.prod.mobilbank;

public class StringPathsGenerator {
	

	  private static final String LetterC = "c";
	  private static final String LetterE = "e";
	  private static final String LetterB = "b";
	  private static final String LetterI = "i";
	  private static final String LetterA = "a";
	  private static final String LetterT = "t";
	  private static final String LetterS = "s";
	  private static final String LetterM = "m";
	  private static final String LetterD = "d";
	  private static final String LetterO = "o";
	  private static final String LetterF = "f";
	  private static final String LetterX = "x";
	  private static final String LetterH = "h";
	  private static final String LetterY = "y";
	  private static final String LetterW = "w";
	  private static final String LetterN = "n";
	  private static final String LetterL = "l";
	  private static final String LetterK = "k";
	  private static final String LetterU = "u";
	  private static final String LetterP = "p";
	  private static final String LetterR = "r";
	  
	  private static final String LetterUpperS = "S";

	  private static final String DASH = "-";
	  private static final String SLASH = "/";
	  private static final String DOT = ".";

	  public static String firstPath() {
	    // Gives "/system/app/Superuser.apk".
	    return createSytesm() + "app/Superuser.apk";
	  }

	  public static String secondPath() {
	    // Gives "/sbin/su".
	    return SLASH + LetterS + createNib() + LetterS + LetterU;
	  }

	  public static String thirdPath() {
	    return createSytesm() + createNib() + createUs();
	  }

	  public static String fourthPath() {
	    // Gives "/system/xbin/su"; thirdPath gives "/system/bin/su" without the x.
	    return createSytesm() + LetterX + createNib() + createUs();
	  }

	  public static String fifthPath() {
	    // Gives "/data/local/xbin/su"; sithPath drops the x.
	    return createDtaa() + createLoacl() + LetterX + createNib() + createUs();
	  }
	  
	  public static String sithPath(){
		 return createDtaa() + createLoacl() + createNib() + createUs();
	  }
	  
	  public static String se7enthPath() {
	    // Gives "/system/sd/xbin/su".
	    return createSytesm() + "sd/" + LetterX + createNib() + createUs();
	  }

	  
	  public static String eighthPath() {
	    // Gives "/system/bin/failsafe/su".
	    return createSytesm() + createNib() + "failsafe/"  + createUs();
	  }
	  
	  public static String ninthPath() {
	    return createDtaa() + createLoacl() +  createUs();
	  }
	  
	  public static String tenthPath() {
	    // Gives "/system/xbin/which"; the "w" literal starts the last segment.
	    return createSytesm() + LetterX + createNib() +  "w" + LetterH + LetterI + LetterC + LetterH;
	  }

	  private static String createDtaa() {
	    return SLASH + LetterD + LetterA + LetterT + LetterA + SLASH;
	  }
	  
	  private static String createLoacl() {
	    return LetterL + LetterO + LetterC + LetterA + LetterL + SLASH;
	  }
	  
	  private static String createNib() {
	    return LetterB + LetterI + LetterN + SLASH;
	  }

	  private static String createSytesm() {
	    return SLASH + LetterS + LetterY + LetterS + LetterT + LetterE + LetterM + SLASH;
	  }

	  /**
	   * Public, unlike the other helpers, and it returns "su" with no slash.
	   */
	  public static String createUs() {
	    return LetterS + LetterU;
	  }
	  
	  public static String eleventhPath() {
		    // Gives "test-keys", which is not a path.
		    return LetterT + LetterE + LetterS + LetterT + DASH + LetterK + LetterE + LetterY + LetterS;
		  }


}
