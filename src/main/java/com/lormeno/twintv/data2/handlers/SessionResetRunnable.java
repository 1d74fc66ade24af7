package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.PersistentMenu;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

final class SessionResetRunnable implements Runnable {

	@Override
	public void run() {
		if (HandlerRegistry.instance!=null) {
    		//call the Household logout first
			try {
                        
                //get the household and call logout
                HandlerRegistry.instance.getHouseholdInterfaces()[0].logout();
                        
			} catch(Exception e) {
				e.printStackTrace();
			}
	        
            //perform reflection.. for each type of handler...
            for(String handlerName : (Set<String>) HandlerRegistry.handlerNames) {
            
                try {
                
                    //get the class
                    Class.forName("com.lormeno.twintv.data2.handlers." + handlerName)
                    
                            //get the reset method
                            .getMethod("reset")
                            
                                    //call the reset order (null first param required because it is static)
                                    .invoke(null);
                
                } catch (IllegalAccessException e) {
                        e.printStackTrace();
                } catch (InvocationTargetException e) {
                        e.printStackTrace();
                } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                }
            }
            
            //clear the list (internal)
            HandlerRegistry.handlerNames.clear();
                
            //reset the menudialog
            MenuDialog.reset();
            PersistentMenu.clearSelection();
            
            //and nullify the registry
            HandlerRegistry.instance = null;
		}
	}

}
