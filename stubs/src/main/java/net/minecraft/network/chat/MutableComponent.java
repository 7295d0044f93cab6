// Minecraft stand-in: chat text with a style and appended parts; toString shows it with click commands in braces.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return withStyle(style -> style.withColor(format));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Colour and hover text never appear in this string, unlike Minecraft's toString, which also
     * lists a non-empty style.
     */
    @Override public String toString() {
        StringBuilder shown = new StringBuilder(text);
        if (style.clickEvent() instanceof ClickEvent.RunCommand run) shown.append('{').append(run.command()).append('}');
        siblings.forEach(shown::append);
        return shown.toString();
    }
}
