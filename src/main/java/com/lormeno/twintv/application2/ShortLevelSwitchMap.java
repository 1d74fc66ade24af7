/*
 * The same ordinal-to-case table as LevelSwitchMap, but only for the first three catalog levels.
 * Every other level keeps case number 0.
 */
package com.lormeno.twintv.application2;

final class ShortLevelSwitchMap {

	static final int[] $SwitchMap$com$lormeno$twintv$application2$CatalogLevel = new int[CatalogLevel.values().length];
	
	static {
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
	}
}
