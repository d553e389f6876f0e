package com.norvevo.jwt.impl.compression;

import com.norvevo.jwt.CompressionCodec;

/**
 * Aliases only: both fields are the same codec objects as in com.norvevo.jwt.CompressionCodecs.
 */
@Deprecated
public final class CompressionCodecs {
	
	private static final CompressionCodecs I = new CompressionCodecs();
	
	private CompressionCodecs(){
        //to enforce uninstantiability
	}

    @Deprecated
    public static final CompressionCodec DEFLATE = com.norvevo.jwt.CompressionCodecs.DEFLATE;
    @Deprecated
    public static final CompressionCodec GZIP    = com.norvevo.jwt.CompressionCodecs.GZIP;
}
