/*
 * Holds two kinds of fixed data and no logic: int constants written as hexadecimal literals, each
 * between 0x0 and 0x49 (73), and int arrays whose entries are either eight-digit values from
 * 16842752 to 16844359 or ten-digit values from 2130968578 to 2130969890. The class declares no
 * methods, and no member refers to another, so values can be read in any order. The scalar
 * constants are compile-time constants, so javac copies their values into each class that names
 * them, and reading one does not trigger initialization of this class. The arrays are built once,
 * when this class is first initialized, and every reader then shares the same array objects.
 */
package app.resources;

/**
 * Declared final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one and new ResourceIds() compiles, even though an instance carries no data
 * of its own because every member is static.
 */
public final class ResourceIds {

    /**
     * Names here follow several separate series of values rather than one counter. resIdA0 is 0x2,
     * and the upper-case names ending in 0 climb one step per letter up to resIdZ0 at 0x1b (27).
     * Because values repeat across series, a value alone does not tell which constant produced it.
     * As compile-time constants, changing any value here has no effect on already compiled callers
     * until they are recompiled.
     */
    public static final int resIdA0 = 0x2;
    /**
     * Shares the value 0x7 with resIdA5, resIdE1, resIdE6, resIdF0, resIdd4, resIdG3, resIdi3,
     * resIdn4, resIdN, resIdo6, resIds, resIdS3 and resIdU5. Two of these used as case labels in
     * one switch would not compile, because Java rejects equal case labels.
     */
    public static final int resIdA0_ = 0x7;

    /**
     * resIdA1 and resIdA6 are both 0x3. For each letter that declares both, the upper-case ...1
     * and ...6 constants hold the same value: B1 and B6 are 4, H1 and H6 are 0xa (10), U1 and U6
     * are 0x17 (23).
     */
    public static final int resIdA1 = 0x3;
    /**
     * 0x1c is 28. The lower-case ...1 series continues directly above it: resIdb1 is 0x1d (29) and
     * resIdj1 is 0x25 (37), though resIdk1 then skips 0x26 and is 0x27 (39).
     */
    public static final int resIdA1_ = 0x1c;

    /**
     * The upper-case ...4 series does not climb steadily: resIdB4 0x0, resIdC4 0x1, resIdD4 0x2,
     * then resIdF4 restarts at 0x0 and resIdK4 restarts at 0x0 again.
     */
    public static final int resIdA4 = 0x4;
    public static final int resIdA5 = 0x7;
    public static final int resIdA6 = 0x3;
    /**
     * 0x37 is 55. The ...7 constants form one unbroken run from resIdb7 at 0x1e (30) through
     * resIdz7 at 0x36 (54), then resIdA7 at 55 up to resIdG7 at 0x3d (61). resIdH7 then jumps to
     * 0x40 (64), and the run continues by one per letter to resIdQ7 at 0x49 (73).
     */
    public static final int resIdA7 = 0x37;
    /**
     * 0x1d is 29, exactly one below resIdb7 (0x1e, 30), so this value sits just before the start
     * of the lower-case ...7 run rather than next to resIdA7 (55).
     */
    public static final int resIdA7_ = 0x1d;

    /**
     * resIdB0 is one above resIdA0. The upper-case ...0 run gives 26 consecutive values from 2
     * (resIdA0) to 27 (resIdZ0); for example resIdM0 is 0xe (14). Nothing in the class checks such
     * runs, so a hand edit can break one without any error.
     */
    public static final int resIdB0 = 0x3;
    public static final int resIdB1 = 0x4;
    /**
     * The upper-case ...3 series counts up and restarts: resIdB3 1 through resIdJ3 0xa (10), with
     * resIdG3 skipping 6, then resIdL3 back at 0 climbing to resIdU3 at 9, and resIdW3 restarting
     * at 0 again.
     */
    public static final int resIdB3 = 0x1;
    public static final int resIdB4 = 0x0;
    public static final int resIdB5 = 0x8;
    public static final int resIdB6 = 0x4;
    /**
     * 0x38 is 56, one above resIdA7 (55) and one below resIdC7 (57).
     */
    public static final int resIdB7 = 0x38;
    /**
     * The lower-case ...0 series runs from 8 here to resIdo0 at 0x15 (21); resIdp0 then skips 0x16
     * and is 0x17 (23). resIdt0, resIdv0, resIdy0 and resIdz0 fall outside that run at 3, 0, 0 and
     * 1.
     */
    public static final int resIdb0 = 0x8;
    public static final int resIdb1 = 0x1d;
    public static final int resIdb3 = 0x0;
    public static final int resIdb4 = 0x5;
    /**
     * 0x1e (30) is also the value of resIdc1, so the lower-case ...1 and ...7 series overlap in
     * value between neighbouring letters.
     */
    public static final int resIdb7 = 0x1e;

    /**
     * resIdC0 equals resIdB1 and resIdA4 (all 0x4). Where both exist, each upper-case ...0 value
     * equals the ...1 value of the letter before it: resIdB0 equals resIdA1 (3), resIdU0 equals
     * resIdT1 (22).
     */
    public static final int resIdC0 = 0x4;
    public static final int resIdC1 = 0x5;
    public static final int resIdC3 = 0x2;
    public static final int resIdC4 = 0x1;
    public static final int resIdC5 = 0x9;
    public static final int resIdC6 = 0x5;
    /**
     * 0x39 is 57, between resIdB7 (56) and resIdD7 (58).
     */
    public static final int resIdC7 = 0x39;
    public static final int resIdc0 = 0x9;
    public static final int resIdc1 = 0x1e;
    public static final int resIdc3 = 0x1;
    public static final int resIdc4 = 0x6;
    public static final int resIdc7 = 0x1f;

    /**
     * The D group declares no resIdD5, unlike resIdB5 and resIdC5, so a letter group cannot be
     * assumed to carry the same suffixes as its neighbours.
     */
    public static final int resIdD0 = 0x5;
    public static final int resIdD1 = 0x6;
    public static final int resIdD3 = 0x3;
    public static final int resIdD4 = 0x2;
    public static final int resIdD6 = 0x6;
    /**
     * 0x3a is 58.
     */
    public static final int resIdD7 = 0x3a;
    public static final int resIdd0 = 0xa;
    public static final int resIdd1 = 0x1f;
    public static final int resIdd3 = 0x2;
    public static final int resIdd4 = 0x7;
    public static final int resIdd7 = 0x20;

    /**
     * The E group declares neither resIdE4 nor resIdE5, while resIdE1 and resIdE6 both hold 0x7.
     */
    public static final int resIdE0 = 0x6;
    public static final int resIdE1 = 0x7;
    public static final int resIdE3 = 0x4;
    public static final int resIdE6 = 0x7;
    public static final int resIdE7 = 0x3b;
    public static final int resIde0 = 0xb;
    public static final int resIde1 = 0x20;
    public static final int resIde3 = 0x3;
    /**
     * 0xb is 11, four above resIdd4 (7), breaking the step of one seen from resIdb4 (5) through
     * resIdc4 (6) to resIdd4. It also equals resIde0, just as resIdf4 and resIdf0 are both 0xc.
     */
    public static final int resIde4 = 0xb;
    public static final int resIde7 = 0x21;

    /**
     * resIdF0 is 7, one below resIdF1 (8) and equal to resIdE1.
     */
    public static final int resIdF0 = 0x7;
    public static final int resIdF1 = 0x8;
    public static final int resIdF3 = 0x5;
    /**
     * Drops back to 0x0 after resIdD4's 0x2, starting a new count in the upper-case ...4 series
     * (resIdG4 1, resIdH4 2) before resIdK4 restarts at 0 and climbs to resIdO4 at 4.
     */
    public static final int resIdF4 = 0x0;
    /**
     * The upper-case ...5 series starts here at 0x2 and rises by one to resIdJ5 at 6, then resIdN5
     * restarts at 0x0 and the count reaches resIdW5 at 9.
     */
    public static final int resIdF5 = 0x2;
    public static final int resIdF6 = 0x8;
    public static final int resIdF7 = 0x3c;
    public static final int resIdf0 = 0xc;
    public static final int resIdf1 = 0x21;
    public static final int resIdf3 = 0x4;
    public static final int resIdf4 = 0xc;
    public static final int resIdf7 = 0x22;

    public static final int resIdG0 = 0x8;
    public static final int resIdG1 = 0x9;
    public static final int resIdG3 = 0x7;
    public static final int resIdG4 = 0x1;
    public static final int resIdG5 = 0x3;
    public static final int resIdG6 = 0x9;
    /**
     * 0x3d is 61. No constant in this class holds 0x3e or 0x3f, so the ...7 run continues at 0x40
     * with resIdH7.
     */
    public static final int resIdG7 = 0x3d;
    public static final int resIdg0 = 0xd;
    public static final int resIdg1 = 0x22;
    public static final int resIdg3 = 0x5;
    public static final int resIdg7 = 0x23;

    /**
     * resIdH begins the bare-letter constants: resIdH to resIdP run 1 to 9, resIdT to resIdZ run 0
     * to 6, lower-case resIdl to resIdt run 0 to 8, and resIdw, resIdx and resIdy restart at 0, 1
     * and 2.
     */
    public static final int resIdH = 0x1;
    public static final int resIdH0 = 0x9;
    public static final int resIdH1 = 0xa;
    public static final int resIdH3 = 0x8;
    public static final int resIdH4 = 0x2;
    public static final int resIdH5 = 0x4;
    public static final int resIdH6 = 0xa;
    /**
     * 0x40 is 64.
     */
    public static final int resIdH7 = 0x40;
    public static final int resIdh0 = 0xe;
    public static final int resIdh1 = 0x23;
    public static final int resIdh3 = 0x6;
    public static final int resIdh4 = 0x0;
    /**
     * resIdh4 and resIdh6 are both 0x0 while resIdH4 is 0x2 and resIdH6 is 0xa, so upper- and
     * lower-case names with the same digit do not share values.
     */
    public static final int resIdh6 = 0x0;
    public static final int resIdh7 = 0x24;

    /**
     * resIdI (0x2) equals resIdA0 and resIdH4; bare-letter constants overlap the numbered series
     * in value as well.
     */
    public static final int resIdI = 0x2;
    public static final int resIdI0 = 0xa;
    public static final int resIdI1 = 0xb;
    public static final int resIdI3 = 0x9;
    public static final int resIdI5 = 0x5;
    public static final int resIdI6 = 0xb;
    public static final int resIdI7 = 0x41;
    public static final int resIdi0 = 0xf;
    public static final int resIdi1 = 0x24;
    public static final int resIdi3 = 0x7;
    public static final int resIdi4 = 0x1;
    /**
     * Begins the lower-case ...5 count at 0x0: resIdm5 0, resIdp5 0, resIdt5 0, then resIdu5 1,
     * resIdv5 2, resIdw5 3, resIdx5 4, resIdy5 5, resIdz5 6.
     */
    public static final int resIdi5 = 0x0;
    public static final int resIdi6 = 0x1;
    public static final int resIdi7 = 0x25;

    public static final int resIdJ = 0x3;
    public static final int resIdJ0 = 0xb;
    public static final int resIdJ1 = 0xc;
    public static final int resIdJ3 = 0xa;
    public static final int resIdJ5 = 0x6;
    public static final int resIdJ6 = 0xc;
    /**
     * 0x42 is 66.
     */
    public static final int resIdJ7 = 0x42;
    public static final int resIdj0 = 0x10;
    public static final int resIdj1 = 0x25;
    public static final int resIdj3 = 0x8;
    public static final int resIdj4 = 0x2;
    public static final int resIdj6 = 0x2;
    public static final int resIdj7 = 0x26;

    public static final int resIdK = 0x4;
    public static final int resIdK0 = 0xc;
    public static final int resIdK1 = 0xd;
    public static final int resIdK4 = 0x0;
    public static final int resIdK6 = 0xd;
    public static final int resIdK7 = 0x43;
    public static final int resIdk0 = 0x11;
    /**
     * 0x27 is 39. The ...1 series skips 0x26 between resIdj1 (0x25) and here, while the ...7
     * series reaches 0x27 one step after resIdj7 (0x26).
     */
    public static final int resIdk1 = 0x27;
    public static final int resIdk3 = 0x9;
    public static final int resIdk4 = 0x3;
    public static final int resIdk6 = 0x3;
    /**
     * Holds the same 0x27 as resIdk1, so code that distinguishes the two by value alone cannot
     * tell them apart.
     */
    public static final int resIdk7 = 0x27;

    public static final int resIdL = 0x5;
    public static final int resIdL0 = 0xd;
    public static final int resIdL1 = 0xe;
    public static final int resIdL3 = 0x0;
    public static final int resIdL4 = 0x1;
    public static final int resIdL6 = 0xe;
    public static final int resIdL7 = 0x44;
    /**
     * resIdl, resIdl2 and resIdL3 are all 0x0. Java names are case-sensitive, so resIdl and resIdL
     * (0x5) are separate constants with different values.
     */
    public static final int resIdl = 0x0;
    public static final int resIdl0 = 0x12;
    public static final int resIdl1 = 0x28;
    /**
     * resIdl2 and resIdm2 (0 and 1) start a lower-case ...2 count; resIdp2 and resIdu2 restart it
     * at 0, and resIdv2 and resIdw2 follow with 1 and 2.
     */
    public static final int resIdl2 = 0x0;
    public static final int resIdl3 = 0xa;
    public static final int resIdl4 = 0x4;
    public static final int resIdl6 = 0x4;
    public static final int resIdl7 = 0x28;
    public static final int resIdm = 0x1;
    public static final int resIdm0 = 0x13;
    public static final int resIdm1 = 0x29;
    public static final int resIdm2 = 0x1;
    public static final int resIdm3 = 0xb;
    public static final int resIdm4 = 0x6;
    public static final int resIdm5 = 0x0;
    public static final int resIdm6 = 0x5;
    public static final int resIdm7 = 0x29;

    /**
     * resIdM4 at 0x2 continues the count restarted at resIdK4: K4 0, L4 1, M4 2, N4 3, O4 4.
     * resIdM2 at 0x0 starts the upper-case ...2 count, which reaches resIdO2 at 2.
     */
    public static final int resIdM = 0x6;
    public static final int resIdM0 = 0xe;
    public static final int resIdM1 = 0xf;
    public static final int resIdM2 = 0x0;
    public static final int resIdM3 = 0x1;
    public static final int resIdM4 = 0x2;
    public static final int resIdM6 = 0xf;
    public static final int resIdM7 = 0x45;
    public static final int resIdn = 0x2;
    public static final int resIdn0 = 0x14;
    public static final int resIdn3 = 0xc;
    public static final int resIdn4 = 0x7;
    public static final int resIdn6 = 0x6;
    public static final int resIdn7 = 0x2a;

    public static final int resIdN = 0x7;
    public static final int resIdN0 = 0xf;
    public static final int resIdN1 = 0x10;
    public static final int resIdN2 = 0x1;
    public static final int resIdN3 = 0x2;
    public static final int resIdN4 = 0x3;
    public static final int resIdN5 = 0x0;
    public static final int resIdN6 = 0x10;
    /**
     * 0x46 is 70.
     */
    public static final int resIdN7 = 0x46;
    public static final int resIdo = 0x3;
    public static final int resIdo0 = 0x15;
    public static final int resIdo3 = 0xd;
    public static final int resIdo4 = 0x8;
    public static final int resIdo6 = 0x7;
    public static final int resIdo7 = 0x2b;

    public static final int resIdO = 0x8;
    public static final int resIdO0 = 0x10;
    public static final int resIdO1 = 0x11;
    public static final int resIdO2 = 0x2;
    public static final int resIdO3 = 0x3;
    public static final int resIdO4 = 0x4;
    public static final int resIdO5 = 0x1;
    public static final int resIdO6 = 0x11;
    public static final int resIdO7 = 0x47;
    public static final int resIdp = 0x4;
    /**
     * 0x17 is 23. The lower-case ...0 run skips 0x16 here, so resIdp0 is two above resIdo0 (0x15).
     */
    public static final int resIdp0 = 0x17;
    public static final int resIdp2 = 0x0;
    public static final int resIdp3 = 0xe;
    public static final int resIdp4 = 0x9;
    public static final int resIdp5 = 0x0;
    public static final int resIdp6 = 0x8;
    public static final int resIdp7 = 0x2c;

    /**
     * resIdP at 0x9 is the top of the bare upper-case run that begins at resIdH (1); no bare
     * resIdQ, resIdR or resIdS is declared.
     */
    public static final int resIdP = 0x9;
    public static final int resIdP0 = 0x11;
    public static final int resIdP1 = 0x12;
    public static final int resIdP3 = 0x4;
    public static final int resIdP5 = 0x2;
    public static final int resIdP6 = 0x12;
    public static final int resIdP7 = 0x48;
    public static final int resIdq = 0x5;
    /**
     * Starts a second lower-case ...1 count, apart from the one based at 0x1d: resIdr1 1, resIdt1
     * 0, resIdu1 1, resIdv1 2, resIdy1 1, resIdz1 2.
     */
    public static final int resIdq1 = 0x0;
    public static final int resIdq3 = 0xf;
    public static final int resIdq4 = 0xa;
    public static final int resIdq6 = 0x9;
    public static final int resIdq7 = 0x2d;

    public static final int resIdQ0 = 0x12;
    public static final int resIdQ1 = 0x13;
    public static final int resIdQ3 = 0x5;
    public static final int resIdQ5 = 0x3;
    public static final int resIdQ6 = 0x13;
    /**
     * 0x49 is 73, the largest value held by any scalar constant in this class.
     */
    public static final int resIdQ7 = 0x49;
    public static final int resIdr = 0x6;
    public static final int resIdr1 = 0x1;
    public static final int resIdr3 = 0x10;
    public static final int resIdr6 = 0xa;
    public static final int resIdr7 = 0x2e;
    public static final int resIds = 0x7;
    /**
     * 0x13 is 19 while resIdr3 is 0x10 (16), so the lower-case ...3 series, which rises by one
     * from resIdb3 (0) to resIdr3, jumps by three here and then continues with resIdt3 20 and
     * resIdu3 21.
     */
    public static final int resIds3 = 0x13;
    public static final int resIds6 = 0xc;
    public static final int resIds7 = 0x2f;

    /**
     * The R group has no resIdR7, so the ...7 run ending at resIdQ7 (0x49) does not reach R;
     * resIdS7, resIdT7 and resIdU7 instead hold 0x0, 0x1 and 0x2.
     */
    public static final int resIdR0 = 0x13;
    public static final int resIdR1 = 0x14;
    public static final int resIdR3 = 0x6;
    public static final int resIdR5 = 0x4;
    public static final int resIdR6 = 0x14;
    public static final int resIdt = 0x8;
    /**
     * resIdT (0x0) and resIdt (0x8, just above) differ only by letter case and are distinct
     * constants.
     */
    public static final int resIdT = 0x0;
    public static final int resIdT0 = 0x15;
    public static final int resIdT1 = 0x16;
    public static final int resIdT2 = 0x0;
    public static final int resIdT3 = 0x8;
    public static final int resIdT5 = 0x6;
    public static final int resIdT6 = 0x16;
    /**
     * resIdT7 is 0x1 while resIdt7 below is 0x30 (48), another pair where case changes the series.
     */
    public static final int resIdT7 = 0x1;
    /**
     * 0x3 is out of step with the lower-case ...0 run that reached 0x17 at resIdp0; it matches
     * resIdB0 and resIdA1 instead.
     */
    public static final int resIdt0 = 0x3;
    public static final int resIdt1 = 0x0;
    public static final int resIdt3 = 0x14;
    public static final int resIdt5 = 0x0;
    public static final int resIdt6 = 0xe;
    public static final int resIdt7 = 0x30;

    public static final int resIdS0 = 0x14;
    public static final int resIdS1 = 0x15;
    public static final int resIdS3 = 0x7;
    public static final int resIdS5 = 0x5;
    public static final int resIdS6 = 0x15;
    /**
     * 0x0 restarts the upper-case ...7 count that resIdT7 (1) and resIdU7 (2) continue.
     */
    public static final int resIdS7 = 0x0;
    public static final int resIdu1 = 0x1;

    /**
     * resIdu2 at 0x0 restarts the lower-case ...2 count after resIdp2; resIdv2 is 1 and resIdw2 is
     * 2.
     */
    public static final int resIdu2 = 0x0;

    /**
     * 0x15 is 21, continuing the lower-case ...3 series one step after resIdt3 (0x14, 20).
     */
    public static final int resIdu3 = 0x15;

    public static final int resIdu4 = 0x0;
    public static final int resIdu5 = 0x1;

    /**
     * 0x31 is 49, between resIdt7 (48) and resIdv7 (50).
     */
    public static final int resIdu7 = 0x31;
    public static final int resIdU = 0x1;
    public static final int resIdU0 = 0x16;
    public static final int resIdU1 = 0x17;
    public static final int resIdU2 = 0x1;
    public static final int resIdU3 = 0x9;
    public static final int resIdU5 = 0x7;
    public static final int resIdU6 = 0x17;
    public static final int resIdU7 = 0x2;
    /**
     * resIdv0 and resIdv6 are both 0x0, and resIdv1 and resIdv5 are both 0x2, so values repeat
     * even inside one letter group.
     */
    public static final int resIdv0 = 0x0;
    public static final int resIdv1 = 0x2;
    public static final int resIdv2 = 0x1;
    public static final int resIdv4 = 0x1;
    public static final int resIdv5 = 0x2;
    public static final int resIdv6 = 0x0;
    public static final int resIdv7 = 0x32;
    /**
     * resIdV and resIdV2 are both 0x2. The upper-case ...2 count restarted at resIdT2 (0) gives
     * resIdU2 1, resIdV2 2, and so on to resIdZ2 at 6.
     */
    public static final int resIdV = 0x2;
    public static final int resIdV0 = 0x17;
    public static final int resIdV2 = 0x2;

    public static final int resIdV5 = 0x8;
    public static final int resIdV6 = 0x18;
    public static final int resIdW = 0x3;
    public static final int resIdW0 = 0x18;
    /**
     * resIdW1 at 0x0 and resIdX1 at 0x1 start a fresh upper-case ...1 count after resIdU1 (0x17);
     * no resIdV1 is declared.
     */
    public static final int resIdW1 = 0x0;
    public static final int resIdW2 = 0x3;
    public static final int resIdW3 = 0x0;
    public static final int resIdW5 = 0x9;
    public static final int resIdW6 = 0x19;
    /**
     * resIdw, resIdw3 and resIdW3 are all 0x0.
     */
    public static final int resIdw = 0x0;
    public static final int resIdw2 = 0x2;
    public static final int resIdw3 = 0x0;
    public static final int resIdw5 = 0x3;
    public static final int resIdw7 = 0x33;
    public static final int resIdX = 0x4;
    public static final int resIdX0 = 0x19;
    public static final int resIdX1 = 0x1;
    public static final int resIdX2 = 0x4;
    public static final int resIdX3 = 0x1;
    public static final int resIdX6 = 0x1a;
    /**
     * resIdx and resIdx3 are both 0x1, while resIdx1, resIdx4 and resIdx6 are all 0x0.
     */
    public static final int resIdx = 0x1;
    public static final int resIdx1 = 0x0;
    public static final int resIdx3 = 0x1;
    public static final int resIdx4 = 0x0;
    public static final int resIdx5 = 0x4;
    public static final int resIdx6 = 0x0;
    public static final int resIdx7 = 0x34;
    public static final int resIdY = 0x5;
    public static final int resIdY0 = 0x1a;
    public static final int resIdY2 = 0x5;
    public static final int resIdY3 = 0x2;
    public static final int resIdY6 = 0x1b;
    public static final int resIdy = 0x2;
    public static final int resIdy0 = 0x0;
    public static final int resIdy1 = 0x1;
    public static final int resIdy3 = 0x2;
    public static final int resIdy4 = 0x1;
    public static final int resIdy5 = 0x5;
    public static final int resIdy6 = 0x1;
    public static final int resIdy7 = 0x35;
    /**
     * resIdZ and resIdZ2 are both 0x6. resIdZ0 at 0x1b (27) and resIdZ6 at 0x1c (28) are the
     * highest values of the upper-case ...0 and ...6 runs.
     */
    public static final int resIdZ = 0x6;
    public static final int resIdZ0 = 0x1b;
    public static final int resIdZ2 = 0x6;
    public static final int resIdZ3 = 0x3;
    public static final int resIdZ6 = 0x1c;
    /**
     * The z group closes the scalar constants; resIdz7 at 0x36 (54) is one below resIdA7 (0x37).
     */
    public static final int resIdz0 = 0x1;
    public static final int resIdz1 = 0x2;
    public static final int resIdz3 = 0x3;
    public static final int resIdz5 = 0x6;
    public static final int resIdz6 = 0x2;
    public static final int resIdz7 = 0x36;

    /**
     * public static final fixes only the reference: elements can still be written, and a write is
     * seen by every reader because one array object is shared. Each non-empty array lists its
     * values in strictly ascending order with no repeats, so java.util.Arrays.binarySearch can
     * locate a value. This array has 29 entries, indices 0 to 28; binarySearch for 2130969015
     * returns 12.
     */
    public static final int[] styleableGroupA = new int[] {
        2130968651, 2130968658, 2130968659, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921,
        2130968922, 2130968963, 2130968982, 2130968983, 2130969015, 2130969135, 2130969143, 2130969149,
        2130969150, 2130969154, 2130969173, 2130969196, 2130969328, 2130969475, 2130969527, 2130969535,
        2130969536, 2130969664, 2130969668, 2130969804, 2130969818,
    };

    /**
     * Its single value, 16842931, is also the first entry of styleableGroupK2, styleableGroupf2
     * and styleableGroupb5; the arrays are separate objects, so writing into one leaves the others
     * unchanged.
     */
    public static final int[] styleableGroupB = new int[] {
        16842931,
    };

    /**
     * Its one value, 16843071, also appears in styleableGroups0, a2, b2, d2, w6 and W7.
     */
    public static final int[] styleableGroupC = new int[] {
        16843071,
    };

    /**
     * Empty: length 0, so any index, even 0, throws ArrayIndexOutOfBoundsException, and a loop
     * over it runs no iterations. styleableGroupZ is empty as well.
     */
    public static final int[] styleableGroupD = new int[] {
    };

    /**
     * Six entries; five of them, including its first two, 2130968651 and 2130968658, also appear
     * in styleableGroupA, and only 2130968815 does not.
     */
    public static final int[] styleableGroupE = new int[] {
        2130968651, 2130968658, 2130968815, 2130969135, 2130969668, 2130969818,
    };

    /**
     * Two entries, so indices 0 and 1 are the only valid ones.
     */
    public static final int[] styleableGroupF = new int[] {
        2130969042, 2130969180,
    };

    /**
     * One eight-digit value first, then seven ten-digit ones; ascending order puts every
     * eight-digit value ahead of the ten-digit ones wherever an array holds both.
     */
    public static final int[] styleableGroupG = new int[] {
        16842994, 2130968726, 2130968729, 2130969317, 2130969318, 2130969471, 2130969604, 2130969612,
    };

    /**
     * Same six values in the same order as styleableGroupZ5, but a distinct array: comparing the
     * two with == gives false, while Arrays.equals gives true.
     */
    public static final int[] styleableGroupH = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    /**
     * binarySearch for 16843161 returns 1; that value is also the sole entry of styleableGroupa6
     * and the first entry of styleableGroupJ.
     */
    public static final int[] styleableGroupI = new int[] {
        16842960, 16843161,
    };

    /**
     * The last three entries, 16843849 to 16843851, are consecutive.
     */
    public static final int[] styleableGroupJ = new int[] {
        16843161, 16843849, 16843850, 16843851,
    };

    /**
     * Three eight-digit values, then six ten-digit ones; 2130969306 to 2130969308 are consecutive.
     */
    public static final int[] styleableGroupK = new int[] {
        16842964, 16843919, 16844096, 2130969015, 2130969043, 2130969306, 2130969307, 2130969308,
        2130969654,
    };

    public static final int[] styleableGroupU = new int[] {
        2130969645, 2130969646, 2130969650, 2130969651,
    };

    /**
     * Three consecutive values, 2130969302 to 2130969304, so the entry at index i is 2130969302
     * plus i.
     */
    public static final int[] styleableGroupV = new int[] {
        2130969302, 2130969303, 2130969304,
    };

    /**
     * Empty like styleableGroupD; its length of 0 has to be checked before any element is read.
     */
    public static final int[] styleableGroupZ = new int[] {
    };

    public static final int[] styleableGroupAA = new int[] {
        16843033, 2130969634, 2130969801, 2130969802,
    };

    /**
     * One eight-digit value followed by three consecutive ten-digit ones, 2130969795 to
     * 2130969797; styleableGroupAA above has the same one-plus-three shape.
     */
    public static final int[] styleableGroupBB = new int[] {
        16843074, 2130969795, 2130969796, 2130969797,
    };

    /**
     * 16842804 here also opens styleableGroupDD, x0, E4, R7, W7, q5 and r5; all other entries are
     * eight-digit.
     */
    public static final int[] styleableGroupCC = new int[] {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };

    /**
     * Twenty-two entries. 2130968644 to 2130968648 run consecutively, and the values 2130969113,
     * 2130969122, 2130969710 and 2130969765 also close styleableGroupg6.
     */
    public static final int[] styleableGroupDD = new int[] {
        16842804, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130968995, 2130968996,
        2130968997, 2130968998, 2130969000, 2130969001, 2130969002, 2130969003, 2130969019, 2130969077,
        2130969113, 2130969122, 2130969224, 2130969310, 2130969710, 2130969765,
    };

    /**
     * Over a hundred entries. 2130968578 to 2130968590 form a consecutive run of thirteen, then
     * 2130968591 is skipped before 2130968592, so an entry's index cannot be worked out from its
     * distance to the first value.
     */
    public static final int[] styleableGroupEE = new int[] {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968616, 2130968619, 2130968620, 2130968621, 2130968622, 2130968642,
        2130968699, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968731, 2130968732,
        2130968761, 2130968772, 2130968829, 2130968830, 2130968831, 2130968833, 2130968834, 2130968835,
        2130968836, 2130968861, 2130968863, 2130968885, 2130968932, 2130968979, 2130968980, 2130968981,
        2130968985, 2130968990, 2130969008, 2130969009, 2130969012, 2130969013, 2130969014, 2130969149,
        2130969167, 2130969313, 2130969314, 2130969315, 2130969316, 2130969319, 2130969320, 2130969321,
        2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969503, 2130969504,
        2130969505, 2130969526, 2130969528, 2130969543, 2130969545, 2130969546, 2130969547, 2130969574,
        2130969577, 2130969578, 2130969579, 2130969622, 2130969623, 2130969675, 2130969733, 2130969735,
        2130969736, 2130969737, 2130969739, 2130969740, 2130969741, 2130969742, 2130969753, 2130969754,
        2130969821, 2130969822, 2130969824, 2130969825, 2130969864, 2130969878, 2130969879, 2130969880,
        2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887,
    };

    /**
     * 2130968662 to 2130968666 and 2130968668 to 2130968678 are consecutive runs, with 2130968667
     * left out between them.
     */
    public static final int[] styleableGroupFF = new int[] {
        2130968640, 2130968652, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968668,
        2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
        2130968677, 2130968678, 2130969151, 2130969152, 2130969223, 2130969402, 2130969406, 2130969481,
        2130969483, 2130969862, 2130969863,
    };

    public static final int[] styleableGroupGG = new int[] {
        16843065, 2130969140, 2130969174, 2130969179, 2130969415, 2130969596, 2130969598, 2130969833,
        2130969836, 2130969843,
    };

    /**
     * 2130969061 to 2130969067 run consecutively. 2130969015 here is also found in ten other
     * arrays, among them A, K, i2 and j2.
     */
    public static final int[] styleableGroupQ = new int[] {
        2130968618, 2130968660, 2130969015, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
        2130969066, 2130969067, 2130969144, 2130969411, 2130969474, 2130969495, 2130969497, 2130969498,
        2130969557,
    };

    /**
     * Its last two values, 2130969583 and 2130969591, are exactly the contents of styleableGroupw4
     * and appear together here and in eleven other arrays, such as S, x0, n2 and b5.
     */
    public static final int[] styleableGroupR = new int[] {
        16843072, 2130968907, 2130969190, 2130969583, 2130969591,
    };

    /**
     * Twenty-four entries: three eight-digit values, then ten-digit runs including 2130968685 to
     * 2130968689 and 2130968691 to 2130968694.
     */
    public static final int[] styleableGroupS = new int[] {
        16843039, 16843040, 16843840, 2130968660, 2130968685, 2130968686, 2130968687, 2130968688,
        2130968689, 2130968691, 2130968692, 2130968693, 2130968694, 2130969129, 2130969349, 2130969350,
        2130969351, 2130969495, 2130969497, 2130969498, 2130969502, 2130969583, 2130969591, 2130969595,
    };

    /**
     * A single entry, so index 0 is its only valid index.
     */
    public static final int[] styleableGroupq0 = new int[] {
        2130968624,
    };

    public static final int[] styleableGroupr0 = new int[] {
        2130969542, 2130969594,
    };

    /**
     * Starts with 16843071 and 16843072, a pair that also sits side by side in styleableGroupa2,
     * b2 and d2.
     */
    public static final int[] styleableGroups0 = new int[] {
        16843071, 16843072, 2130968735, 2130968736, 2130968737, 2130968739, 2130968740, 2130968741,
        2130968923, 2130968924, 2130968926, 2130968927, 2130968929,
    };

    /**
     * Eleven consecutive values, 2130968743 to 2130968753, so the entry at index i equals
     * 2130968743 plus i; index 10 gives 2130968753.
     */
    public static final int[] styleableGroupu0 = new int[] {
        2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750,
        2130968751, 2130968752, 2130968753,
    };

    public static final int[] styleableGroupw0 = new int[] {
        16843016, 2130968758, 2130968759, 2130968760,
    };

    /**
     * Seven eight-digit values come before the ten-digit ones, so binarySearch for 2130968764
     * returns 7.
     */
    public static final int[] styleableGroupx0 = new int[] {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968764, 2130968765,
        2130968769, 2130968770, 2130968773, 2130968774, 2130968775, 2130968777, 2130968778, 2130968779,
        2130968780, 2130968781, 2130968782, 2130968783, 2130968788, 2130968789, 2130968790, 2130968792,
        2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130969031,
        2130969141, 2130969155, 2130969159, 2130969559, 2130969583, 2130969591, 2130969601, 2130969755,
        2130969770,
    };

    /**
     * 2130968784 to 2130968786 are consecutive; 2130969580 and 2130969614 also appear in
     * styleableGroupv3.
     */
    public static final int[] styleableGroupn1 = new int[] {
        2130968763, 2130968784, 2130968785, 2130968786, 2130969580, 2130969613, 2130969614,
    };

    public static final int[] styleableGroupo1 = new int[] {
        2130969175, 2130969177, 2130969178,
    };

    public static final int[] styleableGroupp1 = new int[] {
        2130968804, 2130968807,
    };

    public static final int[] styleableGroups1 = new int[] {
        2130968805, 2130969380, 2130969581,
    };

    /**
     * Twenty-four entries, including the eight consecutive values 2130969045 to 2130969052.
     */
    public static final int[] styleableGroupw1 = new int[] {
        2130968820, 2130968821, 2130968822, 2130968930, 2130969045, 2130969046, 2130969047, 2130969048,
        2130969049, 2130969050, 2130969051, 2130969052, 2130969060, 2130969124, 2130969405, 2130969568,
        2130969570, 2130969655, 2130969804, 2130969806, 2130969807, 2130969814, 2130969817, 2130969820,
    };

    public static final int[] styleableGroupV1 = new int[] {
        2130969233, 2130969234,
    };

    /**
     * 16843173 here also opens styleableGroupA2 and is the third entry of styleableGroupY4.
     */
    public static final int[] styleableGroupY1 = new int[] {
        16843173, 16843551, 16844359, 2130968625, 2130969219,
    };

    /**
     * Shares its first two values, 16843015 and 2130968723, with styleableGroupg4; 2130968733
     * appears in g4 and t4 too.
     */
    public static final int[] styleableGroupZ1 = new int[] {
        16843015, 2130968723, 2130968733, 2130968734,
    };

    /**
     * A long array whose middle runs from 2130969238 to 2130969283 without a gap.
     * styleableGroupb2, d2 and I2 repeat much of this section but differ at a few points (d2 lacks
     * 2130969256 and 2130969279, I2 lacks 2130969272), so an index into one does not carry over to
     * another.
     */
    public static final int[] styleableGroupa2 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632,
        2130968680, 2130968681, 2130968682, 2130968757, 2130968912, 2130968913, 2130968994, 2130969093,
        2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
        2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110,
        2130969111, 2130969131, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243,
        2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251,
        2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
        2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
        2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
        2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
        2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
        2130969293, 2130969297, 2130969305, 2130969465, 2130969466, 2130969511, 2130969518, 2130969524,
        2130969537, 2130969538, 2130969539, 2130969846, 2130969848, 2130969850, 2130969869,
    };

    /**
     * After 16842948, the five values 16842965 to 16842969 run consecutively; the 2130969238 to
     * 2130969283 stretch is also unbroken here.
     */
    public static final int[] styleableGroupb2 = new int[] {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968680, 2130968681, 2130968682,
        2130968757, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968909, 2130968912,
        2130968913, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
        2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108,
        2130969109, 2130969110, 2130969111, 2130969131, 2130969227, 2130969238, 2130969239, 2130969240,
        2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248,
        2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256,
        2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
        2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
        2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
        2130969281, 2130969282, 2130969283, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
        2130969290, 2130969291, 2130969292, 2130969293, 2130969297, 2130969298, 2130969305,
    };

    public static final int[] styleableGroupc2 = new int[] {
        2130968915, 2130969523,
    };

    /**
     * Follows styleableGroupa2 closely but adds 16843189 and 16843190 and leaves out 2130969256
     * and 2130969279, shifting later indices.
     */
    public static final int[] styleableGroupd2 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968629, 2130968632, 2130968680, 2130968681, 2130968682, 2130968757, 2130968908, 2130968912,
        2130968913, 2130968978, 2130968994, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
        2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
        2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969131, 2130969238, 2130969239,
        2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247,
        2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
        2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
        2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
        2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969280, 2130969281,
        2130969282, 2130969283, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
        2130969291, 2130969292, 2130969293, 2130969297, 2130969305, 2130969465, 2130969466, 2130969511,
        2130969518, 2130969524, 2130969539, 2130969848, 2130969850,
    };

    public static final int[] styleableGroupe2 = new int[] {
        2130969218, 2130969653,
    };

    /**
     * Opens with 16842931 like styleableGroupB; 2130969230 to 2130969232 are consecutive.
     */
    public static final int[] styleableGroupf2 = new int[] {
        16842931, 2130969230, 2130969231, 2130969232, 2130969284, 2130969295, 2130969296,
    };

    /**
     * Holds 2130968957 to 2130968962 and 2130968964 to 2130968966; 2130968963, absent here, is
     * present in styleableGroupA.
     */
    public static final int[] styleableGroupg2 = new int[] {
        2130968639, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968964,
        2130968965, 2130968966, 2130969413,
    };

    public static final int[] styleableGrouph2 = new int[] {
        2130968637, 2130968638, 2130968679, 2130968828, 2130968999, 2130969128, 2130969621, 2130969776,
    };

    /**
     * One entry, 2130969015, a value found in ten other arrays of this class.
     */
    public static final int[] styleableGroupi2 = new int[] {
        2130969015,
    };

    public static final int[] styleableGroupj2 = new int[] {
        2130968818, 2130969015, 2130969053, 2130969054, 2130969141, 2130969601, 2130969605,
    };

    public static final int[] styleableGroupk2 = new int[] {
        2130968683, 2130968684,
    };

    /**
     * Seventeen entries, beginning with 16842766, which is also the first entry of v3, P4, K5 and
     * w6.
     */
    public static final int[] styleableGroupn2 = new int[] {
        16842766, 2130968660, 2130968661, 2130968698, 2130969015, 2130969031, 2130969068, 2130969069,
        2130969141, 2130969153, 2130969404, 2130969533, 2130969559, 2130969583, 2130969591, 2130969601,
        2130969857,
    };

    /**
     * Holds only the first entry of styleableGroupk2.
     */
    public static final int[] styleableGroupo2 = new int[] {
        2130968683,
    };

    public static final int[] styleableGroupq2 = new int[] {
        2130969207, 2130969311,
    };

    /**
     * Seven consecutive values, 2130969114 to 2130969120.
     */
    public static final int[] styleableGroupr2 = new int[] {
        2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
    };

    public static final int[] styleableGroups2 = new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969112, 2130969121, 2130969122, 2130969123,
        2130969855,
    };

    public static final int[] styleableGroupt2 = new int[] {
        16843017, 16843264, 2130969126,
    };

    public static final int[] styleableGroupx2 = new int[] {
        16842755, 16842960, 16842961,
    };

    /**
     * styleableGroupx2 without its middle entry 16842960; binarySearch for 16842960 here returns
     * -2, the encoding of insertion point 1.
     */
    public static final int[] styleableGroupy2 = new int[] {
        16842755, 16842961,
    };

    /**
     * Twelve eight-digit entries, ending in the consecutive run 16844048 to 16844051.
     */
    public static final int[] styleableGroupz2 = new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051,
    };

    public static final int[] styleableGroupA2 = new int[] {
        16843173, 16844052,
    };

    public static final int[] styleableGroupB2 = new int[] {
        2130968627, 2130968695, 2130968717, 2130968931, 2130968952, 2130969168, 2130969169, 2130969170,
        2130969171, 2130969493, 2130969561, 2130969562, 2130969565, 2130969871,
    };

    /**
     * Shares 2130969349 to 2130969351 and 2130969495, 2130969497, 2130969498 with styleableGroupS.
     */
    public static final int[] styleableGroupC2 = new int[] {
        2130969349, 2130969350, 2130969351, 2130969495, 2130969497, 2130969498, 2130969500, 2130969502,
    };

    /**
     * Nineteen entries; the first ten, 16843551 to 16843560, are consecutive.
     */
    public static final int[] styleableGroupD2 = new int[] {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968956, 2130969127, 2130969465, 2130969467, 2130969846, 2130969848,
        2130969850,
    };

    /**
     * Same length as styleableGroupG2 (21) and identical in its first sixteen entries; the last
     * five here are 2130969873 to 2130969877, while G2 has 2130969872 to 2130969876, so the same
     * index past 15 yields values one apart.
     */
    public static final int[] styleableGroupE2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968956, 2130969127, 2130969465, 2130969467, 2130969848, 2130969850, 2130969873,
        2130969874, 2130969875, 2130969876, 2130969877,
    };

    public static final int[] styleableGroupF2 = new int[] {
        2130968956, 2130968994, 2130969127, 2130969216, 2130969467, 2130969511, 2130969513, 2130969514,
        2130969515, 2130969516, 2130969615, 2130969848,
    };

    /**
     * binarySearch for 2130969872 returns 16 here but a negative result on styleableGroupE2, which
     * lacks that value.
     */
    public static final int[] styleableGroupG2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968956, 2130969127, 2130969465, 2130969467, 2130969848, 2130969850, 2130969872,
        2130969873, 2130969874, 2130969875, 2130969876,
    };

    public static final int[] styleableGroupH2 = new int[] {
        2130969127, 2130969467, 2130969468, 2130969469, 2130969484, 2130969486, 2130969487, 2130969852,
        2130969853, 2130969854, 2130969866, 2130969867, 2130969868,
    };

    /**
     * A variant of the a2, b2 and d2 family that lacks 2130969272 and ends with 2130969403,
     * 2130969408, 2130969414 and 2130969418.
     */
    public static final int[] styleableGroupI2 = new int[] {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968680, 2130968681, 2130968682, 2130968757, 2130968912, 2130968913, 2130969131, 2130969238,
        2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246,
        2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254,
        2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262,
        2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
        2130969271, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
        2130969280, 2130969281, 2130969282, 2130969283, 2130969285, 2130969286, 2130969287, 2130969288,
        2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969297, 2130969305, 2130969403,
        2130969408, 2130969414, 2130969418,
    };

    public static final int[] styleableGroupJ2 = new int[] {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968983, 2130968988, 2130969409, 2130969599,
    };

    /**
     * Four eight-digit values and no ten-digit ones.
     */
    public static final int[] styleableGroupK2 = new int[] {
        16842931, 16842996, 16842997, 16843137,
    };

    public static final int[] styleableGroupL2 = new int[] {
        2130969172, 2130969176, 2130969842,
    };

    public static final int[] styleableGroupP2 = new int[] {
        16843436, 16843437,
    };

    /**
     * 2130968653 to 2130968656 are consecutive, then 2130968660, a value also found in
     * styleableGroupQ, S and n2.
     */
    public static final int[] styleableGroupQ2 = new int[] {
        2130968653, 2130968654, 2130968655, 2130968656, 2130968660,
    };

    /**
     * Six consecutive values, 2130969352 to 2130969357.
     */
    public static final int[] styleableGroupR2 = new int[] {
        2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357,
    };

    public static final int[] styleableGroupS2 = new int[] {
        16843296, 16843916, 2130969007, 2130969608, 2130969609, 2130969610, 2130969611,
    };

    /**
     * Twenty-two entries; the eight-digit run 16843191 to 16843194 also opens styleableGroupK3.
     */
    public static final int[] styleableGroupa3 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660, 2130968661, 2130968940,
        2130969015, 2130969154, 2130969156, 2130969157, 2130969158, 2130969160, 2130969161, 2130969559,
        2130969583, 2130969591, 2130969656, 2130969657, 2130969819,
    };

    public static final int[] styleableGroupv3 = new int[] {
        16842766, 2130968762, 2130969580, 2130969614,
    };

    /**
     * Ends with 2130969888 to 2130969890; 2130969890 is the largest value in any array of this
     * class.
     */
    public static final int[] styleableGroupA3 = new int[] {
        16843277, 2130968660, 2130968967, 2130968968, 2130968969, 2130968970, 2130969480, 2130969544,
        2130969888, 2130969889, 2130969890,
    };

    public static final int[] styleableGroupK3 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130969188, 2130969200, 2130969201, 2130969208,
        2130969209, 2130969214,
    };

    /**
     * Shares 2130968764 and 2130968769 with styleableGroupx0.
     */
    public static final int[] styleableGroupV3 = new int[] {
        16843237, 2130968738, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130969559,
        2130969583, 2130969591, 2130969647, 2130969656, 2130969657,
    };

    /**
     * Contains both entries of styleableGroupt4 (2130968733 and 2130969860) and the sole entry of
     * styleableGroupd6.
     */
    public static final int[] styleableGroupg4 = new int[] {
        16843015, 2130968723, 2130968725, 2130968727, 2130968728, 2130968733, 2130968754, 2130968771,
        2130969032, 2130969039, 2130969860,
    };

    public static final int[] styleableGroupr4 = new int[] {
        2130969648, 2130969649,
    };

    public static final int[] styleableGroups4 = new int[] {
        2130968984, 2130968986, 2130968987, 2130968989, 2130969225,
    };

    public static final int[] styleableGroupt4 = new int[] {
        2130968733, 2130969860,
    };

    public static final int[] styleableGroupw4 = new int[] {
        2130969583, 2130969591,
    };

    /**
     * 2130969780 to 2130969783 and 2130969837 to 2130969839 are consecutive.
     */
    public static final int[] styleableGroupz4 = new int[] {
        2130969780, 2130969781, 2130969782, 2130969783, 2130969837, 2130969838, 2130969839,
    };

    /**
     * Differs from styleableGroupE4 only at index 0 (16843958 here, 16842804 there); indices 1 and
     * 2 hold the same values in both.
     */
    public static final int[] styleableGroupA4 = new int[] {
        16843958, 16844159, 2130969310,
    };

    public static final int[] styleableGroupE4 = new int[] {
        16842804, 16844159, 2130969310,
    };

    public static final int[] styleableGroupI4 = new int[] {
        2130968660, 2130968806, 2130969217,
    };

    public static final int[] styleableGroupJ4 = new int[] {
        2130969329, 2130969331, 2130969474, 2130969665, 2130969805,
    };

    /**
     * Six eight-digit values; 16843230 to 16843232 are consecutive, and the values other than
     * 16843232 also appear in styleableGroupQ4.
     */
    public static final int[] styleableGroupP4 = new int[] {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
    };

    public static final int[] styleableGroupQ4 = new int[] {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968626, 2130968916,
        2130969160, 2130969161, 2130969482, 2130969597, 2130969827,
    };

    /**
     * 16843052 to 16843057 are consecutive.
     */
    public static final int[] styleableGroupR4 = new int[] {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969532, 2130969658,
    };

    /**
     * Six consecutive values, 2130969419 to 2130969424.
     */
    public static final int[] styleableGroupS4 = new int[] {
        2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424,
    };

    public static final int[] styleableGroupT4 = new int[] {
        2130968629, 2130968632, 2130968994, 2130969464, 2130969466, 2130969511, 2130969537, 2130969538,
        2130969539, 2130969848,
    };

    public static final int[] styleableGroupU4 = new int[] {
        2130969485, 2130969488,
    };

    public static final int[] styleableGroupV4 = new int[] {
        2130968635, 2130968953, 2130969227, 2130969425, 2130969465, 2130969602,
    };

    public static final int[] styleableGroupW4 = new int[] {
        2130968971, 2130969228,
    };

    public static final int[] styleableGroupX4 = new int[] {
        2130969707, 2130969708, 2130969709,
    };

    public static final int[] styleableGroupY4 = new int[] {
        16843093, 16843097, 16843173, 2130969348, 2130969583,
    };

    /**
     * 2130969211 to 2130969214 are consecutive.
     */
    public static final int[] styleableGroupZ4 = new int[] {
        2130968614, 2130968660, 2130969015, 2130969186, 2130969187, 2130969192, 2130969193, 2130969197,
        2130969198, 2130969199, 2130969211, 2130969212, 2130969213, 2130969214, 2130969222, 2130969410,
    };

    public static final int[] styleableGroupa5 = new int[] {
        2130969134, 2130969195, 2130969412, 2130969495, 2130969500, 2130969502, 2130969583, 2130969591,
    };

    /**
     * Thirty-six entries, including the eight consecutive values 2130969199 to 2130969206.
     */
    public static final int[] styleableGroupb5 = new int[] {
        16842931, 16842964, 16842973, 16843039, 2130968701, 2130968986, 2130968987, 2130969005,
        2130969015, 2130969134, 2130969187, 2130969189, 2130969191, 2130969192, 2130969193, 2130969194,
        2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
        2130969210, 2130969212, 2130969214, 2130969215, 2130969410, 2130969583, 2130969591, 2130969659,
        2130969660, 2130969661, 2130969662, 2130969828,
    };

    public static final int[] styleableGroupc5 = new int[] {
        2130968803, 2130969706,
    };

    /**
     * Nineteen entries, all ten-digit; 2130969629 to 2130969633 are consecutive.
     */
    public static final int[] styleableGroupd5 = new int[] {
        2130968641, 2130968991, 2130968992, 2130968993, 2130969309, 2130969399, 2130969407, 2130969470,
        2130969478, 2130969490, 2130969560, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633,
        2130969829, 2130969830, 2130969831,
    };

    public static final int[] styleableGroupe5 = new int[] {
        16843126, 16843465, 2130969492,
    };

    public static final int[] styleableGroupf5 = new int[] {
        2130969644,
    };

    /**
     * Mixes 16842972 and 16843551 with 2130969272, a value present in styleableGroupa2, b2 and d2
     * but absent from I2.
     */
    public static final int[] styleableGroupg5 = new int[] {
        16842972, 16843551, 2130969272, 2130969465, 2130969869,
    };

    public static final int[] styleableGroupj5 = new int[] {
        2130969416, 2130969861,
    };

    public static final int[] styleableGroupk5 = new int[] {
        2130969494, 2130969501,
    };

    public static final int[] styleableGroupl5 = new int[] {
        16842948, 16842987, 16842993, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074,
        2130969229, 2130969558, 2130969620, 2130969635,
    };

    public static final int[] styleableGroupn5 = new int[] {
        2130969181,
    };

    public static final int[] styleableGroupo5 = new int[] {
        2130968690,
    };

    public static final int[] styleableGroupq5 = new int[] {
        16842804, 16843087, 16843088, 2130968660, 2130968972, 2130968974, 2130969015, 2130969125,
        2130969142, 2130969474, 2130969656, 2130969657, 2130969803,
    };

    /**
     * Twenty-nine entries; seven eight-digit values come before the ten-digit ones.
     */
    public static final int[] styleableGroupr5 = new int[] {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631,
        2130968643, 2130968650, 2130968660, 2130968808, 2130968906, 2130968973, 2130969130, 2130969134,
        2130969142, 2130969162, 2130969226, 2130969540, 2130969541, 2130969571, 2130969572, 2130969573,
        2130969663, 2130969672, 2130969859, 2130969870,
    };

    /**
     * Holds 2130968935 to 2130968939 and 2130968941 to 2130968945; 2130968940, skipped here,
     * appears in styleableGroupa3.
     */
    public static final int[] styleableGroups5 = new int[] {
        2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968941, 2130968942, 2130968943,
        2130968944, 2130968945,
    };

    /**
     * 2130968923 to 2130968929 run consecutively here, while styleableGroups0 lists only
     * 2130968923, 2130968924, 2130968926, 2130968927 and 2130968929 from that range.
     */
    public static final int[] styleableGroupD5 = new int[] {
        2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130969583,
        2130969591, 2130969656, 2130969657,
    };

    /**
     * Its first five values, 16843039, 16843040, 16843840, 2130968660 and 2130968685, are also the
     * first five of styleableGroupS.
     */
    public static final int[] styleableGroupE5 = new int[] {
        16843039, 16843040, 16843840, 2130968660, 2130968685, 2130968934, 2130969583, 2130969591,
    };

    /**
     * Thirty entries; 2130969790 to 2130969794 and 2130969798 to 2130969800 are consecutive.
     */
    public static final int[] styleableGroupK5 = new int[] {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969132, 2130969133, 2130969220, 2130969221,
        2130969417, 2130969777, 2130969778, 2130969779, 2130969784, 2130969785, 2130969786, 2130969790,
        2130969791, 2130969792, 2130969793, 2130969794, 2130969798, 2130969799, 2130969800, 2130969833,
        2130969834, 2130969835, 2130969840, 2130969841, 2130969842,
    };

    public static final int[] styleableGroupL5 = new int[] {
        2130969617, 2130969618, 2130969619,
    };

    public static final int[] styleableGroupM5 = new int[] {
        16843039, 2130968612, 2130968633, 2130968657, 2130968660, 2130968661, 2130969015, 2130969400,
        2130969583, 2130969591,
    };

    public static final int[] styleableGroupX5 = new int[] {
        16842930, 16843126, 16843131, 16843362, 2130969527,
    };

    public static final int[] styleableGroupY5 = new int[] {
        16842960, 2130968914,
    };

    /**
     * Identical content to styleableGroupH but a separate array object.
     */
    public static final int[] styleableGroupZ5 = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };

    /**
     * Sole value 16843161, the second entry of styleableGroupI.
     */
    public static final int[] styleableGroupa6 = new int[] {
        16843161,
    };

    public static final int[] styleableGroupb6 = new int[] {
        2130968975,
    };

    public static final int[] styleableGroupc6 = new int[] {
        16843044, 16843045, 16843074, 2130969603, 2130969628, 2130969673, 2130969674, 2130969676,
        2130969787, 2130969788, 2130969789, 2130969832, 2130969844, 2130969845,
    };

    public static final int[] styleableGroupd6 = new int[] {
        2130969860,
    };

    public static final int[] styleableGroupe6 = new int[] {
        16842754, 16842994, 16843087,
    };

    /**
     * Twenty-seven entries: 2130969677 to 2130969698 with no gap, then 2130969700, 2130969701 and
     * 2130969703 to 2130969705. binarySearch for the absent 2130969699 returns -23, for insertion
     * point 22.
     */
    public static final int[] styleableGroupf6 = new int[] {
        2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684,
        2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692,
        2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969700, 2130969701,
        2130969703, 2130969704, 2130969705,
    };

    /**
     * Twelve eight-digit values before four ten-digit ones that also close styleableGroupDD.
     */
    public static final int[] styleableGroupg6 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969113, 2130969122, 2130969710, 2130969765,
    };

    public static final int[] styleableGroupu6 = new int[] {
        2130969760,
    };

    /**
     * Seven eight-digit values, then ten-digit runs such as 2130968706 to 2130968716, eleven
     * values long.
     */
    public static final int[] styleableGroupw6 = new int[] {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968706, 2130968707,
        2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715,
        2130968716, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968954,
        2130968955, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
        2130969028, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040,
        2130969041, 2130969044, 2130969136, 2130969137, 2130969138, 2130969139, 2130969145, 2130969146,
        2130969147, 2130969148, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969520,
        2130969521, 2130969522, 2130969529, 2130969530, 2130969531, 2130969583, 2130969591, 2130969637,
        2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969669, 2130969670,
        2130969671,
    };

    public static final int[] styleableGroupR7 = new int[] {
        16842804, 2130969029, 2130969030,
    };

    /**
     * Thirty entries; 2130968917 to 2130968922 also appear in styleableGroupA.
     */
    public static final int[] styleableGroupV7 = new int[] {
        16842927, 16843072, 2130968724, 2130968816, 2130968817, 2130968917, 2130968918, 2130968919,
        2130968920, 2130968921, 2130968922, 2130969328, 2130969330, 2130969401, 2130969410, 2130969472,
        2130969473, 2130969527, 2130969664, 2130969666, 2130969667, 2130969804, 2130969808, 2130969809,
        2130969810, 2130969811, 2130969812, 2130969813, 2130969815, 2130969816,
    };

    public static final int[] styleableGroupW7 = new int[] {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660, 2130969600,
    };

    /**
     * The nine consecutive values 16843552 to 16843560, also found in styleableGroupD2, followed
     * by 16843770, 16843840 and 2130969846.
     */
    public static final int[] styleableGroupX7 = new int[] {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130969846,
    };

    public static final int[] styleableGroupY7 = new int[] {
        16842960, 2130968649, 2130968910, 2130968911, 2130969010, 2130969228, 2130969462, 2130969511,
        2130969636, 2130969847, 2130969849,
    };

    public static final int[] styleableGroupZ7 = new int[] {
        2130968914, 2130969553, 2130969554, 2130969555, 2130969556,
    };

    /**
     * Starts at 16842752, the smallest value in any array of this class.
     */
    public static final int[] styleableGroupa8 = new int[] {
        16842752, 16842970, 2130969496, 2130969499, 2130969775,
    };

    public static final int[] styleableGroupb8 = new int[] {
        16842964, 2130968660, 2130968661,
    };

    /**
     * Its one value, 16842948, is also the first entry of styleableGroupa2, b2, d2, I2 and l5.
     */
    public static final int[] styleableGroupc8 = new int[] {
        16842948,
    };

    /**
     * The last array; 16842994 also appears in styleableGroupG and styleableGroupe6.
     */
    public static final int[] styleableGroupd8 = new int[] {
        16842960, 16842994, 16842995,
    };

}
