/*
 * Declares a byte-array transform plus a separate no-argument init method.
 */
package codec;

/**
 * 字节转码接口。
 */
public interface ByteCodec {

    void init();

    byte[] transform(byte[] buffer);
}
