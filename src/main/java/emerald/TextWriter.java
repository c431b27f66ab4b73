package emerald;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * WRITES BYTES THROUGH A 4096-BYTE BUFFER. NOTHING REACHES THE FILE UNTIL THE BUFFER FILLS OR
 * FLUSH OR CLOSE IS CALLED.
 */
public final class TextWriter {
  private RandomAccessFile raf = null;
  private int count;
  private byte[] buffer;

  // CONSTRUCTOR
  public TextWriter( String name )  {
    buffer = new byte[4096];
    open( name );
  }

  // CONSTRUCTOR
  public TextWriter( File file ) {
    buffer = new byte[4096];
    open( file );
  }

  // OPENS FILE TO WRITE
  public boolean open( File file ) {
    try {
      raf = new RandomAccessFile( file, "rw" );
      // WHAT THE FILE HELD BEFORE IS DROPPED.
      raf.setLength( 0 );
      count = 0;
      return true;
    }
    catch( Exception e ) { return false; }
  }

  // OPENS FILE TO WRITE
  public boolean open( String name ) {
    try {
      raf = new RandomAccessFile( new File( name ), "rw" );
      // WHAT THE FILE HELD BEFORE IS DROPPED.
      raf.setLength( 0 );
      count = 0;
      return true;
    }
    catch( Exception e ) { return false; }
  }

  // FLUSHES THE BUFFER AND CLOSES THE FILE
  public void close() {
    // PENDING BYTES ARE WRITTEN BEFORE THE FILE IS CLOSED.
    flush();
    try { raf.close(); }
    catch( Exception e ) {}
  }

  // WRITE A BYTE TO BUFFER
  public void write( int b ) {
    // FLUSH ONLY WHEN FULL, SO THE INDEX BELOW STAYS IN RANGE.
    if( count == buffer.length) flush();
    // ONLY THE LOW 8 BITS OF B ARE STORED.
    buffer[ count++ ] = ( byte )b;
  }

  // WRITES BUFFER TO FILE
  public void flush() {
    if( count > 0 ) {
      try { raf.write( buffer, 0, count ); } catch( Exception e ) {}
      count = 0;
    }
  }

  // WRITES A STRING TO BUFFER
  public void write( String str ) {
    int i;
    byte[] mybytes = str.getBytes();
    for( i = 0; i < mybytes.length; i++ ) write( mybytes[ i ] );
  }

  // WRITES A STRING TO BUFFER
  public void write( String str, int start, int len ) {
    int i;
    // START AND LEN COUNT BYTES OF THE ENCODED STRING, NOT CHARACTERS.
    byte mybytes[] = str.getBytes();
    for( i = 0; i < len; i++ ) write( mybytes[ start + i ] );
  }

  // WRITES A CARRIAGE RETURN AND LINE FEED
  public void newLine() {
    // LINES END WITH CR (13) THEN LF (10).
    write( 13 );
    write( 10 );
  }

  // WRITES A LINE TO THE TEXT FILE
  public void writeLine( String str ) {
    int i;
    byte mybytes[] = str.getBytes();
    for( i = 0; i < mybytes.length; i++ ) write( mybytes[ i ] );
    write( 13 );
    write( 10 );
  }  
}
