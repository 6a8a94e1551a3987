/*
 * Holds one transaction's amount, text and date. Amount and date are set only through protected
 * setters. setDescription writes the field that getText returns.
 */
package no.fp.prod.mobilbank;

public class Transaction
{
	private static final int DECIMAL_POINTS = 2;
	
    private double amount = 0.0;
    private String text = null;
    private String date = null;
    
    protected void setAmount(double amount)
    {
        this.amount = amount;
    }

    public String getText()
    {
        return text;
    }

    public void setDescription(String description)
    {
        this.text = description;
    }

    public String getDate()
    {
        return date;
    }

    protected void setDate(String date)
    {
        this.date = date;
    }
    
    /**
     * Formatting is left to Utility.displayNumbersAsString. The DECIMAL_POINTS constant is not
     * used here.
     */
    public String getAmountAsString(){
    	return Utility.displayNumbersAsString(this.amount);
    }
    
    public double getAmount(){
    	return this.amount;
    }

	public static int getDecimalPoints() {
		return DECIMAL_POINTS;
	}
}
