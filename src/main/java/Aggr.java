/*
 * Loads an AGGR binary file, delivered through a DataServerFile, into memory and serves slices of
 * it as numeric arrays. update() takes any unread stream, checks the magic and version, then
 * parses the header (hdrread), clears the dictionary (dictinit), reads it (dictread) and finally
 * reads the raw value block. Values are stored frame-major: each frame holds itemn records of
 * vallen bytes, and each record holds fieldn values of one type. tondg and tona go through get(),
 * which decodes each value with readfield. The static files table maps file names to instances,
 * and insert and remove keep it and DataServerFile in step.
 */
import att.jiffy.msgsvc.DataServerFile;
import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.util.Util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/** represents an AGGR data file in memory */
public class Aggr {
  /**
   * Counts successful parses; update raises it each time new data is read, so a caller can compare
   * values to notice a reload.
   */
  public int sn;
  private String file;
  private String host;
  private int port;
  private String auth;
  /**
   * Source of the file's bytes; the constructor leaves it null and insert attaches it, so update
   * must only be called on an instance obtained through insert.
   */
  private DataServerFile dsf;

  /**
   * One frame label from the dictionary section of version 4 and later files: frame index, level
   * and NUL-terminated text.
   */
  class AggrLabel {
    int framei;
    int level;
    String label;
  }

  /**
   * Receives the first eight bytes of the stream, which update compares with AGGR_MAGIC.
   */
  private byte[] magic = new byte[Aggr.AGGR_MAGIC_LEN];
  private int version;
  private int dictsn;
  private int datasn;
  private int itemn;
  private int framen;
  private short keytype;
  private short valtype;
  private int dictlen;
  private int datalen;
  private int dictincr;
  private int itemincr;
  private double minval;
  private double maxval;
  /**
   * Bytes per item record in one frame; hdrread derives fieldn as vallen / typelens[valtype].
   */
  private int vallen;
  private byte[] hClass;
  private String hClassName;
  private int fieldn;
  private int keylen;
  private int keyn;
  private int byten;
  private int dictitemn;
  /**
   * dict maps the decimal string of each dictionary value to its key; rdict maps the key back to
   * an Integer, which tona(String) uses as the item index.
   */
  private Hashtable dict;
  private Hashtable rdict;
  private AggrLabel[] fnames;
  private int fnamen;
  /**
   * Raw value block of itemn * framen * vallen bytes that readfield decodes.
   */
  private byte[] rawb;

  /**
   * Registry shared by all instances and keyed by file name; every constructor call adds itself
   * here.
   */
  static Hashtable files = new Hashtable();

  /**
   * Type codes index typelens and typestrs, so their order must match those arrays.
   */
  static final int AGGR_TYPE_CHAR = 0;
  static final int AGGR_TYPE_SHORT = AGGR_TYPE_CHAR + 1;
  static final int AGGR_TYPE_INT = AGGR_TYPE_SHORT + 1;
  static final int AGGR_TYPE_LLONG = AGGR_TYPE_INT + 1;
  static final int AGGR_TYPE_FLOAT = AGGR_TYPE_LLONG + 1;
  static final int AGGR_TYPE_DOUBLE = AGGR_TYPE_FLOAT + 1;
  static final int AGGR_TYPE_STRING = AGGR_TYPE_DOUBLE + 1;
  static final int AGGR_TYPE_MAXID = AGGR_TYPE_STRING + 1;
  static final int AGGR_MAGIC_LEN = 8;
  static final int AGGR_VERSION = 4; // current
  static final int AGGR_CLASS_LEN = 956;
  static final String AGGR_MAGIC = "AGGRFILE";
  static final int HDR_LEN = 1024;

  /**
   * Byte size for each type code; strings get -1 because they have no fixed length.
   */
  static int[] typelens = { 1, 2, 4, 8, 4, 8, -1 };
  static String[] typestrs = { "char", "short", "int", "long long", "float", "double", "string" };

  /**
   * create new Aggr object
   * @param file	file name
   * @param host	host
   * @param port	port
   * @param auth	auth id
   */
  public Aggr(String file,String host,int port,String auth) {
    this.file = file;
    this.host = host;
    this.port = port;
    this.auth = auth;
    this.sn = 0;
    this.dsf = null;
    // Registering here means a direct constructor call replaces any earlier entry for the same
    // name.
    files.put(file,this);
  }

  /**
   * Synchronized on the class so that concurrent callers for one file share one instance and one
   * DataServerFile.
   */
  public static synchronized Aggr insert(String file,String host,int port,String auth) {
    Aggr aggr;
    if((aggr = (Aggr) files.get(file)) == null)
      aggr = new Aggr(file,host,port,auth);
    if(aggr.dsf == null)
      aggr.dsf = DataServerFile.insert(file,host,port,auth);
    return aggr;
  }

  /**
   * Drops the DataServerFile only when the name is registered; returns the removed instance or
   * null.
   */
  public static synchronized Aggr remove(String file) {
    if(files.get(file) != null)
      DataServerFile.remove(file);
    return (Aggr) files.remove(file);
  }

  /** update Aggr object */
  public synchronized boolean
  update()
  throws Exception {
    int len;
    DataInput ip;

    // unreaddata is non-null only when new data arrived; otherwise update returns false and leaves
    // all parsed state as it was.
    dsf.update();
    if(dsf.unreaddata == null)
      return false;

    sn++;
    ip = dsf.unreaddata;
    // Clearing the field claims the stream, so the same data is not parsed twice.
    dsf.unreaddata = null;
    ip.readFully(magic);
    if(!(Aggr.AGGR_MAGIC.equals(new String(magic))))
      throw new Exception("not an AGGR file");
    version = ip.readInt();
    // Older versions are accepted; hdrread and dictread branch on the version to read the right
    // layout.
    if(version > Aggr.AGGR_VERSION)
      throw new Exception("incompatible version");

    // Order matters: hdrread sets valtype, vallen and dictlen, which dictread needs, and dictinit
    // empties the tables before they are refilled.
    hdrread(ip);
    dictinit();
    dictread(ip);

    // Multiplying in long and dividing avoids int overflow, e.g. itemn 1000, framen 288 and vallen
    // 8 pass and give 2,304,000 bytes; negative sizes are rejected, and vallen 0 skips the
    // division.
    if(itemn < 0 || framen < 0 || vallen < 0 ||
       (vallen > 0 && (long) itemn * framen > Integer.MAX_VALUE / vallen))
      throw new Exception("invalid data size");
    len = itemn * framen * vallen;
    rawb = new byte[len];
    long start = System.currentTimeMillis();
    Util.dprint(1,this,"begin read of " + len + " bytes");
    ip.readFully(rawb);
    Util.dprint(1,this,"end read of " + len +" bytes in " + (System.currentTimeMillis() - start) + " msecs");
    ((DataInputStream) ip).close();
    return true;
  }

  /** return NumDataGroup of comprehensive data */
  public NumDataGroup
  tondg() {
    // Builds one group per field; each holds, per frame, a full array over all dictionary items,
    // with rdict and the value range attached as attributes.
    NumArray na;
    NumDataGroup ndg = new NumDataGroup();
    for(int i = 0; i < fieldn; i++) {
      NumDataGroup f = new NumDataGroup();
      for(int j = 0; j < framen; j++) {
        na = get(j,-1,i,false);
        f.insert(j,na);
      }
      ndg.insert(i,f);
    }

    ndg.setattribute("dict",rdict);
    ndg.setattribute("minval",new Double(minval));
    ndg.setattribute("maxval",new Double(maxval));
    return ndg;
  }

  /** return NumArray (full) over all frames for one item, field 0
   * @param  item	item name
   */
  public NumArray
  tona(String item) {
    // Returns null when the name is not in rdict.
    return get(-1,item,0);
  }

  /** return NumArray of per-frame sums over all items, field 0 */
  public NumArray
  tona() {
    // Sums every dictionary item in each frame, giving one value per frame.
    return get(-1,-1,0,true);
  }

  /**
   * Frame count from the most recently parsed header.
   */
  public int
  getframen() {
    return framen;
  }

  private NumArray
  get(int framei,int itemi,int field,boolean sum) {
    // framei or itemi set to -1 selects all frames or all dictionary items; any other out-of-range
    // index, or a bad field, yields null.
    double[] vals;
    int itemf,iteml,framef,framel,size,off;
    double r;
    NumArray na;

    Util.dprint(1,this,"get frame "+framei+" item "+itemi+" field "+field+" mode "+sum);
    if(framei == -1) {
      framef = 0;
      framel = framen-1;
    } else if(framei >= 0 && framei < framen)
      framef = framel = framei;
    else return null;

    // The item range is bounded by dictitemn, while the record stride uses itemn.
    if(itemi == -1) {
      itemf = 0;
      iteml = dictitemn-1;
    } else if(itemi >= 0 && itemi < dictitemn)
      itemf = iteml = itemi;
    else return null;

    // size is assigned here and reused in the offsets; e.g. vallen 8 with int values allows fields
    // 0 and 1.
    if(field < 0 || field >= (vallen / (size = typelens[valtype])))
      return null;

    if(sum) {
      vals = new double[framel-framef+1];
      for(int fr = framef; fr <= framel; fr++) {
        r = 0.0;
        // Byte offset of the first item's field: e.g. itemn 10, vallen 8, fr 2, itemf 3, field 1
        // and size 4 give 160 + 24 + 4 = 188.
        off = itemn * vallen * fr + itemf * vallen + field * size;
        for(int fl = itemf; fl <= iteml; fl++) {
          r += readfield(off);
          // Advancing by vallen moves to the same field of the next item.
          off += vallen;
        }
        vals[fr-framef] = r;
      }
      na = new NumArray(vals);
      na.setattribute("mode",new String("sum"));
      na.setattribute("framef",new Integer(framef));
      na.setattribute("framel",new Integer(framel));
    } else {
      // Values are laid out frame by frame, and by item within each frame.
      vals = new double[(framel-framef+1)*(iteml-itemf+1)];
      for(int fr = framef; fr <= framel; fr++) {
        off = itemn * vallen * fr + itemf * vallen + field * size;
        for(int fl = itemf; fl <= iteml; fl++) {
          vals[(fr-framef) * (iteml-itemf+1) + (fl-itemf)] = readfield(off);
          off += vallen;
        }
      }
      na = new NumArray(vals);
      na.setattribute("mode",new String("full"));
      na.setattribute("framef",new Integer(framef));
      na.setattribute("framel",new Integer(framel));
      na.setattribute("itemf",new Integer(itemf));
      na.setattribute("iteml",new Integer(iteml));
    }

    Util.dprint(1,this,"get returned "+vals.length+" items");
    return na;
  }

  private NumArray
  get(int framei,String item,int field) {
    Integer itemi;
    if((itemi = (Integer) rdict.get(item)) == null)
      return null;
    return get(framei,itemi.intValue(),field,false);
  }

  /**
   * Reads the fixed header fields that follow the magic and version, in order and big-endian as
   * DataInput defines.
   */
  private void
  hdrread(DataInput ip)
  throws Exception {
    dictsn = ip.readInt();
    datasn = ip.readInt();
    itemn = ip.readInt();
    framen = ip.readInt();
    keytype = ip.readShort();
    valtype = ip.readShort();
    dictlen = ip.readInt();
    datalen = ip.readInt();
    dictincr = ip.readInt();
    itemincr = ip.readInt();
    minval = ip.readDouble();
    maxval = ip.readDouble();
    // Checked before valtype is used as an index into typelens.
    if(valtype < 0 || valtype >= typelens.length)
      throw new Exception("invalid value type");
    // Version 3 files carry no vallen field, so each record holds exactly one value.
    if(version == 3)
      vallen = typelens[valtype];
    else
      vallen = ip.readInt();
    // In version 4 the magic, version, header fields and this 956-byte area add up to HDR_LEN,
    // 1024 bytes.
    hClass = new byte[version == 4 ? Aggr.AGGR_CLASS_LEN : (Aggr.AGGR_CLASS_LEN - 4)];
    ip.readFully(hClass);
    int len = 0;
    while(len < hClass.length && hClass[len] != '\000') len++;
    hClassName = new String(hClass,0,len);

    fieldn = vallen / typelens[valtype];

    Util.dprint(1,this,
      "framen = " + framen +
			"\n" + "itemn = " + itemn +
			"\n" + "keytype = " + keytype +
			"\n" + "keylen = " + keylen +
			"\n" + "valtype = " + valtype +
			"\n" + "vallen = " + vallen +
			"\n" + "fieldn = " + fieldn);
  }

  private void
  dictinit() {
    // Resets the dictionary so that a reload does not keep keys from the previous file.
    keylen = -2;
    keyn = 0;
    byten = 0;
    dictitemn = 0;
    dict = new Hashtable();
    rdict = new Hashtable();
  }

  private void
  dictread(DataInput ip)
  throws Exception {
    // dl counts the bytes consumed in the dictlen-byte section so that the remainder can be
    // skipped at the end.
    int dl = 0;
    keylen = ip.readInt();
    keyn = ip.readInt();
    byten = ip.readInt();
    dictitemn = ip.readInt();
    dl += 2 * 4 + 2 * 4;

    if(version >= 4) {
      fnamen = ip.readInt();
      dl += 4;
    } else
      fnamen = 0;
    // Each label needs at least nine bytes (two ints and a NUL), so the count is capped by the
    // remaining bytes / 9; e.g. dictlen 100 and dl 20 allow at most 8.
    if(fnamen < 0 || fnamen > Math.max(0,dictlen - dl) / 9)
      throw new Exception("invalid label count");
    // keylen -1 means NUL-terminated string keys; any other value is a fixed width in bytes.
    if(keytype == Aggr.AGGR_TYPE_STRING && (keylen < -1 || keylen > dictlen))
      throw new Exception("invalid key length");
    fnames = new AggrLabel[fnamen];

    for(int i = 0; i < fnamen; i++) {
      fnames[i] = new AggrLabel();
      fnames[i].framei = ip.readInt();
      fnames[i].level = ip.readInt();
      fnames[i].label = readuntil(ip,'\000');
      dl += 8 + fnames[i].label.length() + 1;
    }

    // Each entry is a key in keytype's encoding followed by an int value.
    for(int i = 0; i < keyn; i++) {
      Object key = null;
      switch(keytype) {
	case Aggr.AGGR_TYPE_CHAR: key = new Byte(ip.readByte()); break;
	case Aggr.AGGR_TYPE_SHORT: key = new Short(ip.readShort()); break;
	case Aggr.AGGR_TYPE_INT: key = new Integer(ip.readInt()); break;
	case Aggr.AGGR_TYPE_LLONG: key = new Long(ip.readLong()); break;
	case Aggr.AGGR_TYPE_FLOAT: key = new Float(ip.readFloat()); break;
	case Aggr.AGGR_TYPE_DOUBLE: key = new Double(ip.readDouble()); break;
	case Aggr.AGGR_TYPE_STRING:
	  if(keylen == -1)
	    key = readuntil(ip,'\000');
	  else {
	    byte[] keyb = new byte[keylen];
	    ip.readFully(keyb);
	    key = new String(keyb);
	  }
	  break;
      }
      int dv = ip.readInt();
      dict.put("" + dv,key);
      rdict.put(key,new Integer(dv));
      // A string key read to NUL counts its length plus one; every other key counts keylen, and
      // the value counts 4.
      dl += (keylen == -1 ? ((String) key).length() + 1 : keylen) + 4;
    }
    // Skips whatever remains of the dictionary section, so the value block starts where update
    // expects it.
    ip.skipBytes(dictlen - dl);
  }

  /**
   * Decodes one big-endian value at byte offset off according to valtype and widens it to double;
   * the string type yields 0.
   */
  public double
  readfield(int off) {
    double r = 0;
    switch(valtype) {
      case Aggr.AGGR_TYPE_CHAR: r = rawb[off]; break;
      // The cast restores the sign, e.g. bytes FF FE give -2.
      case Aggr.AGGR_TYPE_SHORT: r = (short) (((0xff & rawb[off+0]) << 8) + (0xff & rawb[off+1])); break;
      case Aggr.AGGR_TYPE_INT: r = getint(rawb,off); break;
      case Aggr.AGGR_TYPE_LLONG: r = getlong(rawb,off); break;
      case Aggr.AGGR_TYPE_FLOAT:
        r = Float.intBitsToFloat(getint(rawb,off));
        break;
      case Aggr.AGGR_TYPE_DOUBLE:
        r = Double.longBitsToDouble(getlong(rawb,off));
        break;
    }
    return r;
  }

  /**
   * Reads bytes up to the terminator, which is consumed but not kept, and widens each byte to a
   * char; running out of input throws.
   */
  private String
  readuntil(DataInput ip,char term)
  throws IOException {
    String r = new String();
    while(true) {
      byte b = ip.readByte();
      if(b == (byte) term)
        break;
      r += (char) b;
    }
    return r;
  }

  private int
  getint(byte[] b,int off) {
    // Big-endian assembly, e.g. bytes 00 00 01 02 give 258.
    return  ((0xff & b[off + 0]) << 24) +
            ((0xff & b[off + 1]) << 16) +
            ((0xff & b[off + 2]) << 8) +
            (0xff & b[off + 3]);
  }

  private long
  getlong(byte[] b,int off) {
    // The high word is shifted up 32 bits and the low word is masked with 0xffffffffL so that sign
    // extension does not corrupt the upper half.
    return  ((long) (((0xff & b[off + 0]) << 24) +
            ((0xff & b[off + 1]) << 16) +
            ((0xff & b[off + 2]) << 8) +
            (0xff & b[off + 3])) << 32) +
						((((0xff & b[off + 4]) << 24) +
            ((0xff & b[off + 5]) << 16) +
            ((0xff & b[off + 6]) << 8) +
            (0xff & b[off + 7])) & 0xffffffffL);
  }
}
