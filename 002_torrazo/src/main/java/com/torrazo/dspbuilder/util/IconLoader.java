/*
 * Loads an image from a named resource through ResourceLoader and decodes it with ImageIO.
 */
package com.torrazo.dspbuilder.util;

import com.torrazo.etc.util.ResourceLoader;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class IconLoader {

	/**
	 * Returns null if the resource is missing or cannot be decoded.
	 */
	public static Image getImageFromResource(String name, String type) {
		InputStream imageResource = ResourceLoader.resourceStream(name, type);
		if (imageResource != null) {
			// try-with-resources closes the stream whether decoding succeeds or throws.
			try (InputStream in = imageResource) {
				return ImageIO.read(in);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}
}
