package no.fp.prod.mobilbank;

/**
 * Supplies an icon resource id for each page, plus the page count.
 */
public interface IconPagerAdapter {
	
	/**
	 * Returnerer ressurs-id for en grafikk som representerer siden på
	 * posisjon position.
	 */
    int getIconResId(int position);
    
    /**
     * Returnerer totalt antall sider
     */
    int getCount();
}
