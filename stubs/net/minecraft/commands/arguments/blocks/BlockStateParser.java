// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.blocks.BlockStateParser: "ns:id[prop=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    public static final DynamicCommandExceptionType f_115386_ = new DynamicCommandExceptionType(id -> Component.m_237110_("argument.block.id.invalid", id)); // ERROR_UNKNOWN_BLOCK
    static final DynamicCommandExceptionType BAD_PROPERTY = new DynamicCommandExceptionType(s -> Component.m_237113_("Unknown or invalid property " + s));

    public record BlockResult(BlockState f_234748_, Map<Property<?>, Comparable<?>> f_234749_, net.minecraft.nbt.CompoundTag f_234750_) {
        public BlockState f_234748_() { return f_234748_; }
    }

    /**
     * The allowNbt flag is ignored and the returned NBT tag is always null, while Minecraft parses
     * a trailing {...} tag when allowed and rejects it otherwise.
     */
    public static BlockResult m_245437_(HolderLookup<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException { // parseForBlock
        return m_234691_(blocks, new StringReader(text), allowNbt);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockResult m_234691_(HolderLookup<Block> blocks, StringReader reader, boolean allowNbt) throws CommandSyntaxException { // parseForBlock(reader)
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String idText = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(idText);
        Optional<Holder.Reference<Block>> h = id == null ? Optional.empty() : blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (h.isEmpty()) { reader.setCursor(start); throw f_115386_.createWithContext(reader, idText); }
        Block block = h.get().m_203334_();
        BlockState state = block.m_49966_();
        Map<Property<?>, Comparable<?>> props = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                String name = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                String value = reader.readUnquotedString();
                Property p = block.m_49965_().m_61081_(name);
                // One message covers both an unknown property name and a bad value here, where
                // Minecraft has separate translatable errors for each.
                if (p == null) throw BAD_PROPERTY.createWithContext(reader, name);
                Optional v = p.m_6215_(value);
                if (v.isEmpty()) throw BAD_PROPERTY.createWithContext(reader, name + "=" + value);
                state = state.m_61124_(p, (Comparable) v.get());
                props.put(p, (Comparable<?>) v.get());
                reader.skipWhitespace();
                // Properties need no comma between them, and a repeated property is accepted with
                // the last value kept; Minecraft requires the comma and throws on a duplicate
                // property.
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            reader.expect(']');
        }
        return new BlockResult(state, props, null);
    }

    private static boolean isIdChar(char c) { return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-'; }
}
