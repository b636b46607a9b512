// Stand-in for Minecraft's BookViewScreen
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class BookViewScreen extends Screen {
    /** Stand-in: the book being shown. */
    public final BookAccess bookAccess;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.m_237119_());
        this.bookAccess = bookAccess;
    }

    public interface BookAccess {
        int m_5732_();

        FormattedText m_7303_(int index);
    }
}
