/*
 * Maps each CatalogLevel ordinal to a fixed case number from 1 to 5, so a switch can branch on
 * those numbers.
 */
package com.lormeno.twintv.application2;

final class LevelSwitchMap {

	/**
	 * Sized to the number of constants so every ordinal is a valid index. Unassigned slots keep 0.
	 */
	static final int[] $SwitchMap$com$lormeno$twintv$application2$CatalogLevel = new int[CatalogLevel.values().length];
	
	static {
		// Each assignment has its own try, so a constant missing at runtime leaves only its slot
		// at 0.
		try {
			$SwitchMap$com$lormeno$twintv$application2$CatalogLevel[CatalogLevel.LEVEL1CATALOG.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
			
		}
		
		try {
			$SwitchMap$com$lormeno$twintv$application2$CatalogLevel[CatalogLevel.LEVEL2CATALOG.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
			
		}
		
		try {
			$SwitchMap$com$lormeno$twintv$application2$CatalogLevel[CatalogLevel.LEVEL2HEADER.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
			
		}
		
		try {
			$SwitchMap$com$lormeno$twintv$application2$CatalogLevel[CatalogLevel.LEVEL2ITEM.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
			
		}
		
		try {
			$SwitchMap$com$lormeno$twintv$application2$CatalogLevel[CatalogLevel.LEVEL2SEARCHITEM.ordinal()] = 5;
		} catch (NoSuchFieldError ex) {
			
		}
	}
}
