package com.lormeno.twintv.ui.dialogs;

final class MenuRunnable implements Runnable {
    final MenuDialog menu;
    
    MenuRunnable(MenuDialog menuDialog) {
        menu = menuDialog;
    }
    
    @Override
    public final void run() {
        // State is reset first; cached picks startLoad over a full loadItems.
        MenuDialog.reset();
        if (MenuDialog.cached) {
            menu.startLoad();
        } else {
            menu.loadItems();
        }
    }
}
