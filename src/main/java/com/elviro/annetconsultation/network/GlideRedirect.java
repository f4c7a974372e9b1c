/*
 * A Glide module that swaps Glide's loader for GlideUrl models. The replacement sends each URL
 * through ServerRedirect.rewrite, then delegates to Glide's standard HTTP loader with the original
 * request headers. Because the replacement accepts every GlideUrl, all HTTP image loads pass
 * through the rewrite.
 */
package com.elviro.annetconsultation.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * The setting of {@link ServerRedirect} for the images Glide fetches over HTTP (registered in the manifest as a
 * GlideModule): each URL goes where ServerRedirect.rewrite sends it; unset, as written.
 */
public class GlideRedirect implements GlideModule {

    /**
     * No builder options are changed.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops the GlideUrl-to-stream loaders already registered, so only this one is
        // used.
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    // Each built model loader gets its own HTTP loader to do the actual fetching.
                    private final HttpGlideUrlLoader http = new HttpGlideUrlLoader();

                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                        // The headers are supplied from the original URL, so rewriting the address
                        // keeps them.
                        return http.buildLoadData(new GlideUrl(ServerRedirect.rewrite(url.toStringUrl()), url::getHeaders), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull GlideUrl url) {
                        // Accepting every URL means no GlideUrl bypasses the rewrite.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
