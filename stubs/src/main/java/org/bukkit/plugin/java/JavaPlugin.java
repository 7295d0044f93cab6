// Paper stand-in: a plugin's base class and its loading from plugin.yml: name, data folder, commands, config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    private static Map<String, Object> loadingDescription;
    private static File loadingFolder;
    private final String name;
    private final File dataFolder;
    private final Map<String, Command> commands = new HashMap<>();
    private FileConfiguration config;

    /** As with Paper's class loader, the plugin knows its name and folder while its fields are initialised. */
    protected JavaPlugin() {
        name = (String) loadingDescription.get("name");
        dataFolder = loadingFolder;
        if (loadingDescription.get("commands") instanceof Map<?, ?> declared) declared.keySet().forEach(command -> commands.put(String.valueOf(command), new Command()));
    }

    /** Registers the permissions plugin.yml declares and creates its main class. */
    public static JavaPlugin load(Map<String, Object> description, File dataFolder) throws ReflectiveOperationException {
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, settings) -> Bukkit.getPluginManager().addPermission(String.valueOf(permission),
                    settings instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
        }
        loadingDescription = description;
        loadingFolder = dataFolder;
        return (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
    }

    public void onEnable() {}

    public void onDisable() {}

    public String getName() {
        return name;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = FileConfiguration.loadConfiguration(configFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the config.yml bundled with the plugin into its folder, unless one is there already. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(bundled, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
