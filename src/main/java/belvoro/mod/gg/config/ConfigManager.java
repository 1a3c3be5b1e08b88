/*
 * Holds one shared ModConfig in a static field, created lazily by getConfig through load, and
 * stores it as pretty-printed JSON at config/custom_wallpaper/config.json under the game
 * directory. load catches every Throwable and falls back to defaults; save catches every Exception
 * and only logs it. saveImage checks a chosen file, decodes it with ImageIO, redraws it as ARGB
 * and writes it as wallpaper.png in the backgrounds folder. It then records that name as the
 * active wallpaper, which getActiveWallpaperPath turns back into a full path.
 */
package belvoro.mod.gg.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import belvoro.mod.gg.CustomWallpaper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final String WALLPAPER_FILE_NAME = "wallpaper.png";
    /**
     * Null until load first runs; getConfig triggers that on first use.
     */
    private static ModConfig config;

    public static void load() {
        try {
            Path gamePath = FabricLoader.getInstance().getGameDir();
            Path configDir = gamePath.resolve("config").resolve("custom_wallpaper");
            Path backgroundsDir = configDir.resolve("backgrounds");
            File configFile = configDir.resolve("config.json").toFile();

            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            // The backgrounds folder is created up front as well as the config folder.
            if (!Files.exists(backgroundsDir)) {
                Files.createDirectories(backgroundsDir);
            }

            if (configFile.exists()) {
                try (FileReader reader = new FileReader(configFile)) {
                    // Gson returns null for an empty file, and the check after this branch
                    // replaces that with defaults; fields missing from the JSON keep the initial
                    // values set in ModConfig.
                    config = GSON.fromJson(reader, ModConfig.class);
                    CustomWallpaper.LOGGER.info("Loaded custom wallpaper config from {}", configFile.getAbsolutePath());
                } catch (Exception e) {
                    CustomWallpaper.LOGGER.error("Failed to load custom wallpaper config from {}", configFile.getAbsolutePath(), e);
                    // If loading fails, fall back to defaults without rewriting the file
                    config = new ModConfig();
                }
            } else {
                // File does not exist, use defaults
                config = new ModConfig();
                // The defaults stay only in memory; config.json is first written when save runs.
                CustomWallpaper.LOGGER.info("No custom wallpaper config found. Creating defaults at {}", configFile.getAbsolutePath());
            }

            if (config == null) {
                config = new ModConfig();
            }
        } catch (Throwable t) {
            CustomWallpaper.LOGGER.error("Failed to initialize custom wallpaper config. Falling back to defaults.", t);
            config = new ModConfig();
        }
    }

    public static void save() {
        try {
            Path gamePath = FabricLoader.getInstance().getGameDir();
            Path configDir = gamePath.resolve("config").resolve("custom_wallpaper");
            File configFile = configDir.resolve("config.json").toFile();

            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }

            // FileWriter truncates and rewrites the whole file on every save.
            try (FileWriter writer = new FileWriter(configFile)) {
                GSON.toJson(config, writer);
            }
            CustomWallpaper.LOGGER.info("Saved custom wallpaper config to {} with wallpaperPath='{}'", configFile.getAbsolutePath(), getConfig().wallpaperPath);
        } catch (Exception e) {
            CustomWallpaper.LOGGER.error("Failed to save custom wallpaper config", e);
        }
    }

    /**
     * Callers never get null here, because load assigns a ModConfig on every path, including
     * failures.
     */
    public static ModConfig getConfig() {
        if (config == null) {
            load();
        }
        return config;
    }

    public static Path getBackgroundsDir() {
        return FabricLoader.getInstance().getGameDir()
                .resolve("config").resolve("custom_wallpaper").resolve("backgrounds");
    }

    /**
     * A null or blank name means there is no active wallpaper and gives null; otherwise the name
     * is resolved inside the backgrounds folder, so wallpaper.png becomes <game
     * dir>/config/custom_wallpaper/backgrounds/wallpaper.png.
     */
    public static Path getActiveWallpaperPath() {
        String wallpaperPath = getConfig().wallpaperPath;
        if (wallpaperPath == null || wallpaperPath.isBlank()) {
            return null;
        }

        return getBackgroundsDir().resolve(wallpaperPath);
    }

    public static void setActiveWallpaper(String fileName) {
        getConfig().wallpaperPath = fileName;
        save();

        Path activePath = getActiveWallpaperPath();
        CustomWallpaper.LOGGER.info("Active wallpaper saved: file='{}', path={}",
                fileName, activePath == null ? "none" : activePath.toAbsolutePath());
    }

    public static void clearActiveWallpaper() {
        // An empty string is stored, which getActiveWallpaperPath treats as no wallpaper.
        getConfig().wallpaperPath = "";
        save();
        CustomWallpaper.LOGGER.info("Active wallpaper cleared by user reset.");
    }

    /**
     * Each check throws an IOException with a message meant for the user, which WallpaperScreen
     * shows as-is. The order is: file exists, extension allowed, decode, dimensions, ARGB redraw,
     * then a temp write moved into place. The active name is set only after all of them succeed.
     */
    public static String saveImage(File sourceFile) throws IOException {
        if (sourceFile == null || !sourceFile.isFile()) {
            CustomWallpaper.LOGGER.error("Wallpaper import failed: selected file does not exist.");
            throw new IOException("Selected file does not exist");
        }

        // Acceptance depends on the lower-cased extension alone; detectImageFormat below is only
        // logged and never rejects a file.
        String fileType = getFileExtension(sourceFile);
        CustomWallpaper.LOGGER.info("Starting wallpaper import: path={}, type={}", sourceFile.getAbsolutePath(), fileType);
        if (!isSupportedImageType(fileType)) {
            CustomWallpaper.LOGGER.error("Wallpaper import failed: unsupported file type '{}'.", fileType);
            throw new IOException("Unsupported image type. Select a PNG, JPG, or JPEG image.");
        }

        Files.createDirectories(getBackgroundsDir());

        String detectedFormat = detectImageFormat(sourceFile);
        if (detectedFormat != null) {
            CustomWallpaper.LOGGER.info("Detected wallpaper image format: {}", detectedFormat);
        }

        BufferedImage image;
        try {
            // IIOException is a subclass of IOException, so its catch must come first; it is
            // rethrown with a hint to re-export the image, while other IOExceptions pass through
            // unchanged.
            image = ImageIO.read(sourceFile);
        } catch (IIOException e) {
            // Unsupported, progressive, or corrupt image encoding
            CustomWallpaper.LOGGER.error("Wallpaper import failed: unsupported, progressive, or corrupt image encoding for {}",
                    sourceFile.getAbsolutePath(), e);
            throw new IOException("Unsupported or corrupt image encoding. Try re-exporting the image as a standard PNG or JPG.", e);
        } catch (IOException e) {
            CustomWallpaper.LOGGER.error("Wallpaper import failed while reading {}", sourceFile.getAbsolutePath(), e);
            throw e;
        }
        // ImageIO.read returns null when no registered reader recognises the content, for example
        // a text file renamed to .png.
        if (image == null) {
            CustomWallpaper.LOGGER.error("Wallpaper import failed: ImageIO returned null for {}", sourceFile.getAbsolutePath());
            throw new IOException("Selected file is not a readable PNG, JPG, or JPEG image.");
        }

        int width = image.getWidth();
        int height = image.getHeight();
        CustomWallpaper.LOGGER.info("Wallpaper decoded successfully: resolution={}x{}, sourceType={}, imageType={}",
                width, height, fileType, image.getType());
        if (width <= 0 || height <= 0) {
            CustomWallpaper.LOGGER.error("Wallpaper import failed: invalid dimensions {}x{} for {}", width, height, sourceFile.getAbsolutePath());
            throw new IOException("Image has invalid dimensions.");
        }

        // Redrawn into TYPE_INT_ARGB so the PNG gets the same pixel layout whatever the source
        // type; a JPEG comes out as an opaque ARGB image.
        BufferedImage normalized = normalizeToArgb(image);
        Path targetPath = getBackgroundsDir().resolve(WALLPAPER_FILE_NAME);
        // Written beside the target and then moved over it, so a failed write leaves the active
        // wallpaper intact.
        Path tempPath = targetPath.resolveSibling(WALLPAPER_FILE_NAME + ".tmp");
        try {
            if (!ImageIO.write(normalized, "png", tempPath.toFile())) {
                CustomWallpaper.LOGGER.error("Wallpaper import failed: ImageIO had no PNG writer available.");
                throw new IOException("Failed to encode wallpaper as PNG");
            }
            // REPLACE_EXISTING lets each import overwrite the earlier wallpaper.png, so only the
            // newest image is kept.
            Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move this finds nothing to delete; after a failure it removes any
            // partly written temp file.
            Files.deleteIfExists(tempPath);
        }

        CustomWallpaper.LOGGER.info("Wallpaper import successful: {} -> {}, normalizedResolution={}x{}, outputType=png",
                sourceFile.getAbsolutePath(), targetPath.toAbsolutePath(), normalized.getWidth(), normalized.getHeight());
        setActiveWallpaper(WALLPAPER_FILE_NAME);
        return WALLPAPER_FILE_NAME;
    }

    private static BufferedImage normalizeToArgb(BufferedImage source) {
        // Keeps the source size exactly; only the pixel format changes.
        BufferedImage normalized = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = normalized.createGraphics();
        try {
            // A null observer is enough here, because a BufferedImage source is drawn at once;
            // dispose in finally frees the graphics context even if drawing throws.
            graphics.drawImage(source, 0, 0, null);
        } finally {
            graphics.dispose();
        }
        return normalized;
    }

    /**
     * For example, photo.JPG gives jpg; image and image. give unknown; .png gives png, because a
     * dot at index 0 still counts.
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        int extensionStart = name.lastIndexOf('.');
        if (extensionStart < 0 || extensionStart == name.length() - 1) {
            return "unknown";
        }

        return name.substring(extensionStart + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean isSupportedImageType(String fileType) {
        return "png".equals(fileType)
                || "jpg".equals(fileType)
                || "jpeg".equals(fileType);
    }

    /**
     * Returns the format name of the first matching reader, or null when the stream can't be
     * opened, no reader matches, or reading throws; try-with-resources closes the stream in every
     * case.
     */
    private static String detectImageFormat(File file) {
        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {
            if (input == null) {
                CustomWallpaper.LOGGER.warn("Could not create ImageInputStream for {}", file.getAbsolutePath());
                return null;
            }

            // ImageIO chooses readers by looking at the stream's bytes, not the file name, so a
            // mislabelled file shows its real format here.
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                CustomWallpaper.LOGGER.warn("No ImageIO reader detected for {}", file.getAbsolutePath());
                return null;
            }

            ImageReader reader = readers.next();
            return reader.getFormatName();
        } catch (IOException e) {
            CustomWallpaper.LOGGER.warn("Failed to detect image format for {}", file.getAbsolutePath(), e);
            return null;
        }
    }
}
