package com.solviza.packaging.platform.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image and resource loading, backed by an index into the packed
 * /ImagesBin.bin resource. Paths missing from the index are loaded
 * as plain resources.
 */

public class ImageLoader {
    // The path that defines where the concatenated binary of the images is located.
    static final String IMAGES_BIN_PATH = "/ImagesBin.bin";    
    // Index of packed resources by path
    public static Hashtable    imageIndex = new Hashtable();
    // Cached contents of the packed binary
    static byte[] imageData;

    public static Image createEmptyImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static Image duplicateImage(Image source) {
        return Image.createImage(source);
    }

    public static Image createImageFromBytes(byte[] imageData, int imageOffset, int imageLength) {
        return Image.createImage(imageData, imageOffset, imageLength);
    }


    public static Image loadImage(String imageFilename) throws IOException {        
        // Make sure that the image filename is as expected
        if(!imageFilename.startsWith("/")) {
            imageFilename = "/" + imageFilename;
        }
        
        // Images missing from the index are loaded as plain resources
        if(!ImageLoader.imageIndex.containsKey(imageFilename)){
            return Image.createImage(imageFilename);            
        } else {
            // Read the image's slice of the binary and release it right after decoding
            Image retValue = null;
            byte[] bytes = readResourceBytes(((ImageEntry) imageIndex.get(imageFilename)).location);
            retValue = Image.createImage(bytes, 0, bytes.length);
            // Dropping the encoded bytes and collecting frees them before the next allocation.
            bytes = null;            
            System.gc();
            return retValue;
        }
    }

    public static byte[] getImageBytes(String imageFilename) {
        if(!imageFilename.startsWith("/")) {
            imageFilename = "/" + imageFilename;
        }
        
        if(!ImageLoader.imageIndex.containsKey(imageFilename)){
            return null;
        }

        return readResourceBytes(((ImageEntry) imageIndex.get(imageFilename)).location);        
    }

    /**
     * Reads one slice straight from a fresh stream over the binary without caching it; location[0]
     * is the offset and location[1] the length.
     */
    public static byte[] readResourceBytes(long[] resourceLocationData) {
        byte[] imageData = new byte[(int) resourceLocationData[1]];
        // The path is absolute, so the class used to resolve it does not change the lookup.
        InputStream input = Thread.currentThread().getClass().getResourceAsStream(IMAGES_BIN_PATH);
        // read the resource's slice of the binary
        if(input != null){
            try {                
                // a stream may skip and read fewer bytes than asked at a time
                long left = resourceLocationData[0];
                while (left > 0) {
                    long skipped = input.skip(left);
                    // If skip makes no progress, reading a single byte advances instead; end of
                    // stream stops the loop.
                    if (skipped <= 0 && input.read() < 0) {
                        break;
                    }
                    left -= (skipped > 0) ? skipped : 1;
                }
                new DataInputStream(input).readFully(imageData);
            } catch(IOException e) {
                e.printStackTrace();
            }

            // close the input stream
	    try {
	        input.close();
	    } catch (IOException e) {
		// ignore any error when closing the stream
	    }
        }
        return imageData;
    }


    public static Image createBlankImage(int width, int height) {
        return Image.createImage(width, height);
    }

    public static Image cloneImage(Image image) {
        return Image.createImage(image);
    }

    public static Image createImageFromByteRange(byte[] sourceBytes, int offset, int length) {
        return Image.createImage(sourceBytes, offset, length);
    }

    public static Image loadImageFromBin(String resourcePath) throws IOException {
        if(!resourcePath.startsWith("/")) {
            resourcePath = "/" + resourcePath;
        }
        
        // Images missing from the index are loaded as plain resources
        if(!ImageLoader.imageIndex.containsKey(resourcePath)) {
            return Image.createImage(resourcePath);
        } else {
            byte[] rawImageBytes = null;
            // Goes through the cached copy of the whole binary, unlike loadImage.
            rawImageBytes = readBinSlice(((ImageEntry) imageIndex.get(resourcePath)).location);            
            Image result = Image.createImage(rawImageBytes, 0, rawImageBytes.length);
            rawImageBytes = null;
            System.gc();            
            return result;
        }
    }

    /**
     * Indexed paths come from the cached binary, and other paths from the class's own resources.
     */
    public static InputStream openImageStream(Class clazz, String resPath) {
        byte[] imageData = readBytes(resPath);
        
        if (imageData==null) {
            return clazz.getResourceAsStream(resPath);
        }
        
        return new ByteArrayInputStream(imageData);
    }


    public static InputStream openStreamFromBytes(Class class_, String resPath) {
        byte[] imageData = getImageBytes(resPath);

        if (imageData==null) {
            return class_.getResourceAsStream(resPath);
        }

        return new ByteArrayInputStream(imageData);
    }

    public static byte[] readBytes(String resPath) {
        if(!resPath.startsWith("/")) {
            resPath = "/" + resPath;
        }

        if(!ImageLoader.imageIndex.containsKey(resPath)){
            return null;
        }

        return readBinSlice(((ImageEntry) imageIndex.get(resPath)).location);        
    }

    /**
     * Keeps the whole binary in memory after the first call; an offset or length beyond it makes
     * arraycopy throw.
     */
    public static byte[] readBinSlice(long[] location) {
        if (imageData == null) {
            imageData = CanvasHelper.loadResource(IMAGES_BIN_PATH);
        }
        byte[] resourceBytes = new byte[(int) location[1]];
        System.arraycopy(imageData, (int) location[0], resourceBytes, 0, (int) location[1]);
        return resourceBytes;
    }

    public static void clearCache() {
        imageData = null;
        System.gc();
    }
    
    public static void placeholder() {}
}
