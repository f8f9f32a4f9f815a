/*
 * Reachability checking plus ICMP packet helpers. pingHost hands the host name to Echo.echoHost
 * and returns its answer. serialize writes a packet's fields into a caller's buffer in wire order.
 * checkSum computes the 16-bit one's-complement sum over 16-bit words.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.BitConverter;

public class Ping 
{
    final static int SOCKET_ERROR = -1;
    final static int ICMP_ECHO = 8;

    /**
     *
     * @param hostname
     * @return true if the host is reachable
     * 
     */
    public static boolean pingHost( String hostname ) throws InterruptedException
    {
	return Echo.echoHost(hostname);	
    }

    // serializes icmp packet into byte array
    public static int serialize( IcmpPacket packet, byte[] bytes, int bufferSize, int pingDataSize )
    {
        // pos advances by each field's byte length. The final value must equal bufferSize, so the
        // caller has to size the buffer from the same field widths.
        int pos=0;

        byte[] temp; 

        temp = new byte[1];
        temp[0]= packet.Type;
        System.arraycopy(temp, 0, bytes, pos, temp.length);
        pos+=temp.length; //+1
        
        temp = new byte[1];
        temp[0]= packet.SubCode;
        System.arraycopy(temp, 0, bytes, pos, temp.length);
        pos+=temp.length; //+1
        
        temp = BitConverter.getBytes(packet.CheckSum);
        System.arraycopy(temp, 0, bytes, pos, temp.length);
        pos=pos+temp.length;
        
        temp = BitConverter.getBytes(packet.Identifier);
        System.arraycopy(temp, 0, bytes, pos, temp.length);
        pos = pos+ temp.length;
        
        temp = BitConverter.getBytes(packet.SequenceNumber);
        System.arraycopy(temp, 0, bytes, pos, temp.length);
        pos = pos + temp.length;
        
        // Exactly pingDataSize bytes are copied from packet.Data. A buffer or data array that is
        // too short makes arraycopy throw rather than return -1.
        System.arraycopy(packet.Data, 0, bytes, pos,pingDataSize);
        pos=pos+pingDataSize;

        // A total that differs from bufferSize returns -1 even though the bytes were already
        // written.
        if(pos!=bufferSize)
        {
            return -1;
        }
        else
            return pos;
    }

    // checksum calculation
    public static short checkSum( short[] buffer )
    {
        // Each short is masked to its unsigned value before adding, so 0xFFFF counts as 65535
        // rather than -1.
        int cksum = 0;
        short shortAnswer;

        for( int i = 0; i < buffer.length; i++)
            cksum += buffer[i] & 0xffff;
        
        // Folds the carries back in twice. {0xFFFF, 0x0001} sums to 0x10000, which folds to 1, and
        // the second fold adds 0. The inverted result is 0xFFFE.
        cksum = ( cksum >> 16 ) + ( cksum & 0xffff );
        
        cksum += ( cksum >> 16 );
        
        shortAnswer=(short) cksum;
        
        shortAnswer = (short) ~shortAnswer;
        
        return shortAnswer;
    }
}
