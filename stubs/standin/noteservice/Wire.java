// Stands in for the note service's Thrift wire format: calls and replies travel as Java-serialized
// objects in the body of an HTTP POST, both ends written here.
package standin.noteservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public final class Wire {

  private Wire() {
  }

  /** Sends method and arguments over the transport and returns the reply, or throws the remote exception. */
  public static Object call(TTransport transport, String method, Object... args) throws TException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeUTF(method);
      out.writeObject(args);
      out.close();
      transport.write(bytes.toByteArray());
      transport.flush();
      ObjectInputStream in = new ObjectInputStream(new TransportStream(transport));
      boolean ok = in.readBoolean();
      Object value = in.readObject();
      if (!ok) {
        if (value instanceof TException) {
          throw (TException) value;
        }
        throw new TException((Throwable) value);
      }
      return value;
    } catch (IOException e) {
      throw new TTransportException(e);
    } catch (ClassNotFoundException e) {
      throw new TException(e);
    }
  }

  /** As call, but the remote exceptions leave undeclared, as the callers of the service clients expect. */
  public static Object invoke(TTransport transport, String method, Object... args) {
    try {
      return call(transport, method, args);
    } catch (TException e) {
      throw Wire.<RuntimeException>sneaky(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T sneaky(Throwable t) throws T {
    throw (T) t;
  }

  static void reply(java.io.OutputStream body, boolean ok, Object value) throws IOException {
    ObjectOutputStream out = new ObjectOutputStream(body);
    out.writeBoolean(ok);
    out.writeObject(value);
    out.flush();
  }

  private static final class TransportStream extends InputStream {
    private final TTransport transport;

    TransportStream(TTransport transport) {
      this.transport = transport;
    }

    @Override
    public int read() throws IOException {
      byte[] one = new byte[1];
      return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
      try {
        return transport.read(buf, off, len);
      } catch (TTransportException e) {
        if (e.getType() == TTransportException.END_OF_FILE || e.getType() == TTransportException.UNKNOWN) {
          return -1;
        }
        throw new IOException(e);
      }
    }
  }
}
