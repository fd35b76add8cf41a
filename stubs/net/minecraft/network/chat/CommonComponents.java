// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.CommonComponents.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_237098_ = Component.m_237119_();             // EMPTY
    public static final Component f_130655_ = Component.m_237115_("options.on");  // OPTION_ON
    public static final Component f_130654_ = Component.m_237115_("options.off"); // OPTION_OFF
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");  // GUI_CANCEL
    public static final Component f_130659_ = Component.m_237115_("gui.yes");     // GUI_YES
    public static final Component f_130660_ = Component.m_237115_("gui.no");      // GUI_NO
    public static final Component f_130657_ = Component.m_237115_("gui.done");    // GUI_DONE
    public static final Component f_130658_ = Component.m_237115_("gui.back");    // GUI_BACK
    public static final Component f_263701_ = Component.m_237113_(" ");           // SPACE
}
