// Stand-in for Minecraft's PostChain
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Loads a post-effect description from the classpath (assets/<namespace>/<path>); runs nothing. */
public class PostChain implements AutoCloseable {
    /** Stand-in: the loaded description. */
    public final JsonObject json;
    private final RenderTarget screenTarget;
    /** Stand-in: the chain's own target, which its passes draw into and leave bound. */
    private final RenderTarget pass;
    public int width;
    public int height;
    /** Stand-in: frames processed and whether the chain was closed. */
    public int processed;
    public boolean closed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget,
                     ResourceLocation location) throws IOException {
        this.screenTarget = screenTarget;
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = PostChain.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        width = screenTarget.f_83915_;
        height = screenTarget.f_83916_;
        pass = new RenderTarget(width, height);
    }

    /**
     * Only the size is stored, while Minecraft's resize also resizes the chain's targets and
     * passes.
     */
    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * No shader pass runs here; the frame is only counted and the chain's own target bound.
     */
    public void m_110023_(float partialTick) {
        if (closed) throw new IllegalStateException("PostChain is closed");
        processed++;
        pass.m_83947_(false);
    }

    @Override
    public void close() {
        closed = true;
    }
}
