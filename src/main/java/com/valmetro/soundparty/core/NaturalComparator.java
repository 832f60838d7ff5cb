package com.valmetro.soundparty.core;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Comparator;

public class NaturalComparator implements Comparator<String> {

	public static final NaturalComparator INSTANCE = new NaturalComparator();
	
	private Collator collator;
	
	private NaturalComparator() {
		// The stock collator gets primary strength, which ignores case and accents; the collator
		// rebuilt from the edited rules keeps its own strength, so "loop" and "Loop" stay apart.
		collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		if (collator instanceof RuleBasedCollator) {
			String rule = ((RuleBasedCollator) collator).getRules();
			// give space a lower value than underscore
			rule = rule.replaceAll("<'_'", "<' '<'_'");
			// If the edited rules fail to parse, fall back to the stock collator at primary
			// strength.
			try {
				collator = new RuleBasedCollator(rule);
			} catch (ParseException ex) {
				collator = Collator.getInstance();
				collator.setStrength(Collator.PRIMARY);
			}
		}
	}
	
	/**
	 * A string of digits that overflows int is not parsed as a number and is ordered by the
	 * collator.
	 */
	public int compareNatural (String x, String y) {
    	try {
    		// integer numbers sort only as numbers, not locale awareness
    		int result = Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
    		// Equal values with different text, e.g. "7" and "007", put the longer string first,
    		// so the order stays total and "007" does not collide with "7" as a key.
    		return result == 0 ? Integer.compare(x.length(), y.length()) * -1 : result;
    	} catch (NumberFormatException ex) {
    		// trying to deal with "Loop 2", "Loop 10"
    		int indexX = x.lastIndexOf(' ');
    		int indexY = y.lastIndexOf(' ');
    		// The number rule applies only when both names have a space and identical text before
    		// the last one, e.g. "Loop 2" before "Loop 10"; any other mix falls through to the
    		// collator.
    		if (indexX != -1 && indexY != -1 && x.substring(0,  indexX).equals(y.substring(0,  indexY))) {
    			try {
    				String suffixX = x.substring(x.lastIndexOf(' ') + 1);
    				String suffixY = y.substring(y.lastIndexOf(' ') + 1);
    				int result = Integer.valueOf(suffixX).compareTo(Integer.valueOf(suffixY));
    				return result == 0 ? Integer.compare(suffixX.length(), suffixY.length()) * -1 : result;
    			} catch (Exception exx) {}
    		}
			return collator.compare(x, y);    		
    	}
    }
    
    @Override
    public int compare(String x, String y) {
        return compareNatural(x, y);
    }
}
