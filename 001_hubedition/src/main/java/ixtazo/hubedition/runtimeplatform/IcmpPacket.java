/*
 * Plain holder for the header fields and payload of an ICMP packet.
 */
package ixtazo.hubedition.runtimeplatform;

public class IcmpPacket
{
	public byte Type;
	public byte SubCode;
	public short CheckSum;
	public short Identifier;
	public short SequenceNumber;
	public byte[] Data;
}
