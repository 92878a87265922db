/*
 * Computes a 16-bit CRC over the first Len bytes of Buf, processing each byte least significant
 * bit first with the reflected polynomial 0x8408 and start value 0x6363, and returns it without a
 * final XOR.
 */
package jieli.kay.devwlanctrl.coder;

public class CrcTest
{
    //0X1021为生成项
    public static int CRC16(byte[] Buf,int Len)
    {
        int CRC=0X6363;//起始项
        int polynomial=0X8408;
        for(int i=0;i<Len;i++)
        {
            CRC ^= byteToInteger(Buf[i]);
            for(int Temp=0;Temp<8;Temp++)
            {
                if((CRC&1)==1)
                {
                    CRC=(CRC>>1)^polynomial;
                }
                else
                {
                    CRC=(CRC>>1);
                }
            }
        }
        return CRC;
    }
    private static int byteToInteger(byte b)
    {
        int value=0;
        value=b & 0xFF;
        return value;
    }
}
