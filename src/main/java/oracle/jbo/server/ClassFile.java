package oracle.jbo.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

/**
 * A skeletal class file writer. Given the required parameters, instances of this
 * class generate the byte stream of a class file holding a default constructor and
 * optional attribute accessor and setter methods that dispatch on an attribute index.
 */
class ClassFile extends ClassElement {

    /**
     * Entries are appended in call order, and that order is fixed into the bytecode indexes
     * written below.
     */
    private ConstantPool cp = new ConstantPool();

    // hash maps to store the index of already referenced UTF8 and Class
    // constants in the constant pool, keyed by name
    private HashMap UTF8map = new HashMap();
    private HashMap ClassMap = new HashMap();

    private int nameIndex;
    private int superIndex;

    private int interfaceIndex;
    int[] mindexes;

    MethodData constr; // default constructor; present in every class
    MethodData accessor;
    MethodData setter;

    /**
     * Written as the methods count, so it must match how many MethodData objects getBytes writes.
     */
    private int nbFuncs; // cannot be more than 3 (init, accessor and setter)

    // returns the index to the constant pool entry for the specified utf8 string
    // a new ConstantUTF8 entry is created as necessary
    private int getUTF8Index(String name)
    {
        Integer val = (Integer)UTF8map.get(name);
        if (val == null)
        {
            // Cached so each string gets one pool entry; the two UTF8 entries for the constructor
            // below skip this cache and can duplicate.
            val = Integer.valueOf(cp.addCpElem(new ConstantUTF8(name))); 
            UTF8map.put(name, val);
        }
        return val.intValue();
    }   

    // returns the index to a class constant identified by the class name
    private int getClassIndex(String name)
    {
        Integer val = (Integer)ClassMap.get(name);
        if (val == null)
        {   
            val = Integer.valueOf(cp.addCpElem(new Constant1((byte) 7, // CONSTANT_Class
                getUTF8Index(name)))); 
            ClassMap.put(name, val);
        }
        return val.intValue();
    }   

    // returns the index to a class constant identified by the specified class
    private int getClassIndex(Class c)
    {
        // Class constants use slashes, e.g. java.lang.String becomes java/lang/String.
        return getClassIndex(c.getName().replace('.', '/'));
    }

    // returns jvm type descriptor string corresponding to the specified class
    private String getInternalName(Class c)
    {
        String result = c.getName();
        // Array class names are already descriptors, e.g. "[I"; other names are wrapped, e.g.
        // "Ljava/lang/String;".
        if (result.charAt(0) != '[')
            result = "L" + result + ";";
        return result.replace('.', '/');
    }

    // returns index to the higher level MethodRef cp structure, i.e. containing only
    // an index to the class in which the method is defined, and a name and type structure.
    private int getMethodIndex(String className, String methodName, String type) {
        // Not cached: each call appends a new Methodref and NameAndType, even for the same method.
        return cp.addCpElem(
            new Constant2(
                (byte) 10, // CONSTANT_Methodref
                getClassIndex(className), 
                cp.addCpElem(
                    new Constant2(
                        (byte) 12, // CONSTANT_NameAndType
                        getUTF8Index(methodName), 
                        getUTF8Index(type)))));
    }

    /**
     * Constructs a ClassFile object complete with methods required to default
     * method invocation.
    */
    ClassFile(String className, String parentClass, 
        String npaAccessorMethod, String[] npaAccessorMethods, int[] indexesNpaAccessor,
        Class[] returnTypesNpa, String defaultNpaAccessorMethod, 
        String pbAccessorMethod, String[] pbAccessorMethods, int[] indexesPbAccessor,
        Class[] returnTypesPb, String defaultPbAccessorMethod
        ) {

            // put "Code", the name of every method's code attribute, into the constant pool first
            getUTF8Index("Code");

            // Create constant structures for class and its parent
            nameIndex = getClassIndex(className);
            superIndex = getClassIndex(parentClass);

            // Both index arrays must be sorted ascending, with one entry per method name and
            // return type; low and high come from the first and last entries.
            boolean hasNpaAccessor = (npaAccessorMethod != null) && (npaAccessorMethods.length != 0);
            boolean hasPbAccessor = (pbAccessorMethod != null) && (pbAccessorMethods.length != 0);

            // Create the constructor; there's always a constructor in a class
            nbFuncs++;

            int nameIdx = cp.addCpElem(new ConstantUTF8("<init>")); // index to constant pool entry
            int typeIdx = cp.addCpElem(new ConstantUTF8("()V")); // index to constant pool entry
            int superInitIndex = getMethodIndex(parentClass, "<init>", "()V");

            // take care of method code
            byte[] instr = new byte[5];
            instr[0] = 42; // aload_0: 'this'
            // Negative literals are the signed byte forms of the opcodes; the two index bytes are
            // big-endian.
            instr[1] = -73; // invokespecial: super::init()
            instr[2] = (byte)(superInitIndex>>8);  // index to method reference in cp
            instr[3] = (byte)(superInitIndex);     // index to method reference in cp
            instr[4] = -79; // return: void
            Code code = new Code(1, 1, instr); // 1 for max stack depth; 1 for max local
            constr = new MethodData(nameIdx, typeIdx, code);

            // This part is the non persistent attribute accessor (if needed)
            if (hasNpaAccessor)
            {
                nbFuncs++;

                // index inside cp pointing to accessor method name and accessor method descriptor
                int accessorMethodIndex = getUTF8Index(npaAccessorMethod);
                int accessorMethodTypeIndex =
                    getUTF8Index("(ILoracle/jbo/server/AttributeDefImpl;)Ljava/lang/Object;");

                int[] methodIndexes = new int[npaAccessorMethods.length];
                int defaultAccessorIndex = -1; // index to the default accessor method, if any

                // constant pool refs to the getter called for each attribute index
                for (int i=0; i<returnTypesNpa.length; i++) {
                    methodIndexes[i] =
                        getMethodIndex(
                            parentClass,
                            npaAccessorMethods[i],
                            "()" + getInternalName(returnTypesNpa[i]));
                }
                if (defaultNpaAccessorMethod != null) {
                    defaultAccessorIndex =
                        getMethodIndex(
                            parentClass, 
                            defaultNpaAccessorMethod, 
                            "(I)Ljava/lang/Object;");
                }

                // the tableswitch labels range from the first to the last attribute index;
                // holes in the range jump to the default branch. Offsets are relative to the
                // tableswitch opcode: 15 bytes of header, 4 bytes per label, 5 bytes per case.
                int low = indexesNpaAccessor[0];
                int high = indexesNpaAccessor[indexesNpaAccessor.length - 1];
                int nbLabels = high - low + 1;
                // Header: iload_1 (1), the opcode at offset 1, 2 padding bytes to align to 4, then
                // default, low and high as ints (12); the offsets count from the tableswitch
                // opcode. Example: low 2, high 5 gives 4 labels, first case at 15 + 16 = 31.
                int caseOffset = 15 + (nbLabels << 2);
                int defaultOffset = 15 + (nbLabels << 2) + (indexesNpaAccessor.length * 5);

                ByteArrayOutputStream bb = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(bb);
                try {
                    int mindex = 0;
                    dataOut.writeByte(27); // iload_1: stack push indexOfAttribute
                    dataOut.writeByte(170); // tableswitch
                    dataOut.writeShort(0); // padding
                    dataOut.writeInt(defaultOffset);
                    dataOut.writeInt(low);
                    dataOut.writeInt(high);
                    for (int i = low; i <= high; i++) {
                        // mindex only moves forward, so an index listed twice or out of order
                        // leaves labels wrong.
                        if (i == indexesNpaAccessor[mindex]) {
                            dataOut.writeInt(caseOffset);
                            caseOffset += 5;
                            mindex++;
                        }
                        else
                            dataOut.writeInt(defaultOffset);
                    }

                    for (int i=0; i < indexesNpaAccessor.length; i++) {
                        dataOut.writeByte(42); // aload_0
                        dataOut.writeByte(182); // invokevirtual
                        dataOut.writeShort(methodIndexes[i]);
                        // Each case is 5 bytes: aload_0, invokevirtual with 2 index bytes,
                        // areturn.
                        dataOut.writeByte(176); // areturn
                    }

                    // the default case
                    if (defaultNpaAccessorMethod != null) {
                        dataOut.writeByte(42); // aload_0: 'this'
                        dataOut.writeByte(27); // iload_1: indexOfAttribute
                        dataOut.writeByte(182); // invokevirtual
                        dataOut.writeShort(defaultAccessorIndex);
                        dataOut.writeByte(176); // areturn
                    }
                    else {
                        dataOut.writeByte(1); // aconst_null
                        dataOut.writeByte(176); // areturn
                    }

                    dataOut.flush();
                }
                catch (Exception ex) {
                    // ignore for now
                }
                instr = bb.toByteArray();
                // Max stack 3 covers this, the index and a return value; locals 3 are this, the
                // index and the attribute definition.
                code = new Code(3, 3, instr); // max stack depth and max locals
                accessor = new MethodData(accessorMethodIndex, accessorMethodTypeIndex, code);
            }

            // This part is the symmetrical persistent attribute setter
            if (hasPbAccessor)
            {
                nbFuncs++;

                // index inside cp pointing to setter method name and setter method descriptor
                int setterMethodIndex = getUTF8Index(pbAccessorMethod);
                int setterMethodTypeIndex = getUTF8Index("(ILjava/lang/Object;Loracle/jbo/server/AttributeDefImpl;)V");

                int[] enumIndexes = new int[pbAccessorMethods.length];
                int[] enumParams = new int[returnTypesPb.length];
                int defaultSetIndex = -1; // index to the default setter method, if any

                // cp reference to the class the value is cast to before the call;
                // -1 when the parameter type is Object and no cast is needed
                for (int i = 0; i < returnTypesPb.length; i++)
                {
                    if (returnTypesPb[i] != Object.class) {
                        enumParams[i] = getClassIndex(returnTypesPb[i]);
                    }
                    else {
                        enumParams[i] = -1;
                    }
                    enumIndexes[i] =
                        getMethodIndex(
                            parentClass,
                            pbAccessorMethods[i],
                            "(" + getInternalName(returnTypesPb[i]) + ")V");
                }
                if (defaultPbAccessorMethod != null) {
                    defaultSetIndex = 
                        getMethodIndex(parentClass,
                            defaultPbAccessorMethod, 
                            "(ILjava/lang/Object;)V");
                }

                // same tableswitch mechanism as the accessor; the opcode is already
                // 4-byte aligned, so the header is 13 bytes and each case takes 7 bytes.
                int low = indexesPbAccessor[0];
                int high = indexesPbAccessor[indexesPbAccessor.length - 1];
                int nbLabels = high - low + 1;
                // Three loads put the opcode at offset 3, already aligned, so no padding: 1 + 12
                // bytes of header.
                int caseOffset = 13 + (nbLabels << 2);
                int defaultOffset = 13 + (nbLabels << 2) + (indexesPbAccessor.length * 7);

                ByteArrayOutputStream bb = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(bb);

                try {
                    int mindex = 0;
                    dataOut.writeByte(42); // aload_0: 'this'
                    // this and the value are pushed once, before the switch, so every case finds
                    // them on the stack.
                    dataOut.writeByte(44); // aload_2: obj2set
                    dataOut.writeByte(27); // iload_1: indexOfAttribute
                    dataOut.writeByte(170); // tableswitch
                    dataOut.writeInt(defaultOffset);
                    dataOut.writeInt(low);
                    dataOut.writeInt(high);
                    for (int i = low; i <= high; i++) {
                        if (i == indexesPbAccessor[mindex]) {
                            dataOut.writeInt(caseOffset);
                            caseOffset += 7;
                            mindex++;
                        }
                        else
                            dataOut.writeInt(defaultOffset);
                    }

                    for (int i=0; i < indexesPbAccessor.length; i++) {
                        if (enumParams[i] == -1) {
                            // nop padding keeps every case the same length
                            dataOut.writeByte(0);
                            dataOut.writeByte(0);
                            dataOut.writeByte(0);
                        }
                        else {
                            dataOut.writeByte(192); // checkcast
                            dataOut.writeShort(enumParams[i]);
                        }
                        dataOut.writeByte(182); // invokevirtual
                        dataOut.writeShort(enumIndexes[i]);
                        dataOut.writeByte(177); // return
                    }

                    // the default case
                    if (defaultPbAccessorMethod != null) {
                        dataOut.writeByte(27); // iload_1: indexOfAttribute
                        // Reorders the stack to this, index, value, as the (ILjava/lang/Object;)V
                        // signature needs.
                        dataOut.writeByte(95); // swap: index before value
                        dataOut.writeByte(182); // invokevirtual
                        dataOut.writeShort(defaultSetIndex);
                        dataOut.writeByte(177); // return
                    }
                    else {
                        // With no default setter, pop2 drops the value and this.
                        dataOut.writeByte(88); // pop2
                        dataOut.writeByte(177); // return
                    }

                    dataOut.flush();
                }
                catch (Exception ex) {
                    // ignore for now
                }

                instr = bb.toByteArray();                // set code array
            // Locals 4 cover this, the index, the value and the attribute definition.
            code = new Code(4, 4, instr);
                setter = new MethodData(setterMethodIndex, setterMethodTypeIndex, code);
            }
    }

    byte[] getBytes() {
        ByteArrayOutputStream bb = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bb);

        try {

            // Magic number
            dataOut.writeInt(0xCAFEBABE);

            // Jvm version (minor, major)
            dataOut.writeShort(3);
            // Minor 3 and major 45 form the oldest class file version, which needs no stack map
            // frames.
            dataOut.writeShort(45);

            // Constant Pool
            byte[] b = cp.getBytes();
            dataOut.write(b, 0, b.length);

            // misc; access flags (public, super) then this class index, then super class index
            dataOut.writeShort(33);
            dataOut.writeShort(nameIndex);
            dataOut.writeShort(superIndex);

            // interfaces count
            dataOut.writeShort(0);

            // fields count
            dataOut.writeShort(0); 

            // methods count
            dataOut.writeShort(nbFuncs);

            // write constructor
            b = constr.getBytes();
            dataOut.write(b, 0, b.length);

            // optionally, write accessor
            if (accessor != null) {
                b = accessor.getBytes();
                dataOut.write(b, 0, b.length);
            }

            // optionally, write setter
            if (setter != null) {
                b = setter.getBytes();
                dataOut.write(b, 0, b.length);
            }

            // attributes count; for now set to zero
           dataOut.writeShort(0);

           dataOut.flush();
        }
        catch (Exception ex) {
            //ignore for now
        }
        return bb.toByteArray();
    }
}
