package com.lormeno.twintv.ui.dialogs;

final class MenuRunnable implements Runnable {
    final MenuDialog menu;
    
    MenuRunnable(MenuDialog menuDialog) {
        menu = menuDialog;
    }
    
    @Override
    public final void run() {
        // State is reset first; cached picks reload over a full loadItems.
        MenuDialog.reset();
        if (MenuDialog.cached) {
            menu.reload();
        } else {
            menu.loadItems();
        }
    }
}
