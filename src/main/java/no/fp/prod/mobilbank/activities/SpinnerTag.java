/*
 * Holds a single int id that is fixed at construction; the no-argument constructor leaves it 0.
 */
package no.fp.prod.mobilbank.activities;

public class SpinnerTag {
	public SpinnerTag() {
	}

	public SpinnerTag(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	private int id;
}
