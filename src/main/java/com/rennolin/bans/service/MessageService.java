package com.rennolin.bans.service;

import com.rennolin.bans.Bans;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plug-in's texts, read from messages.yml in the data folder and written in MiniMessage.
 */
public class MessageService {

    private final YamlConfiguration messages;

    public MessageService(Bans plugin) {
        // Read once when the service is built; this instance does not see later edits to the file.
        this.messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    /**
     * A tag whose value is inserted as plain text, so a name or a reason can't carry formatting.
     */
    public static TagResolver tag(String name, String value) {
        // Unparsed, so a name or reason containing tags shows them as text.
        return Placeholder.unparsed(name, value);
    }

    /**
     * Unlike tag, the value keeps its own formatting.
     */
    public static TagResolver component(String name, Component value) {
        return Placeholder.component(name, value);
    }

    /**
     * Renders a message. Where two tags share a name, the one given first wins; a missing
     * message shows its key.
     */
    public Component render(String key, TagResolver... tags) {
        // Falling back to the key makes a missing entry visible in game instead of empty.
        return parse(messages.getString(key, key), tags);
    }

    /** Renders a message written as a list of lines, such as a kick screen. */
    public Component renderLines(String key, TagResolver... tags) {
        List<String> lines = messages.getStringList(key);
        // A list is joined with newlines; a single string is accepted too, and a missing entry
        // shows the key.
        return parse(lines.isEmpty() ? messages.getString(key, key) : String.join("\n", lines), tags);
    }

    private Component parse(String text, TagResolver... tags) {
        // MiniMessage lets the last of two tags with one name win, so they go in reverse.
        List<TagResolver> reversed = new ArrayList<>(Arrays.asList(tags));
        Collections.reverse(reversed);
        return MiniMessage.miniMessage().deserialize(text, TagResolver.resolver(reversed));
    }

    public Component prefix() {
        return render("prefix");
    }

    /** The message as plain text, without its formatting. */
    public String plain(String key) {
        // Used where a message is stored or compared as text, such as the console name and the
        // default reason.
        return PlainTextComponentSerializer.plainText().serialize(render(key));
    }

    /** Sends the message with the prefix. */
    public void send(CommandSender sender, String key, TagResolver... tags) {
        // The prefix is rendered anew on every send, ahead of the message.
        sender.sendMessage(prefix().append(render(key, tags)));
    }
}
