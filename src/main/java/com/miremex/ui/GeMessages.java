/*
 * Declares public static String fields and passes the bundle base name and this class to
 * NLS.initializeMessages in a static initializer. The private constructor keeps the class from
 * being instantiated.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

public class GeMessages extends NLS {
	/**
	 * The dotted base name of the resource bundle given to NLS.initializeMessages.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.graphicaleditor.resources.ge_messages";//NON-NLS-1$

	public static String g;
	public static String n;
	public static String l;
	public static String e;
	public static String c;
	public static String k;
	public static String m;
	public static String a;
	public static String i;
	public static String h;
	public static String d;
	public static String j;
	public static String b;
	public static String f;
	public static String dc;
	public static String jl;
	public static String fi;
	public static String mf;
	public static String dl;
	public static String hh;
	public static String lk;
	public static String lm;
	public static String gj;
	public static String la;
	public static String li;
	public static String kb;
	public static String ch;
	public static String ma;
	public static String fl;
	public static String ei;
	public static String ne;
	public static String hn;
	public static String an;
	public static String cf;
	public static String mb;
	public static String da;
	public static String ml;
	public static String ha;
	public static String ec;
	public static String mk;
	public static String el;
	public static String nd;
	public static String jm;
	public static String ng;
	public static String dn;
	public static String na;
	public static String jk;
	public static String kc;
	public static String ja;
	public static String me;
	public static String ki;
	public static String dg;
	public static String bc;
	public static String mm;
	public static String hd;
	public static String ef;
	public static String kg;
	public static String cb;
	public static String ac;
	public static String eh;
	public static String he;
	public static String ig;
	public static String bl;
	public static String ab;
	public static String gf;
	public static String cc;
	public static String cg;
	public static String jc;
	public static String be;
	public static String ff;
	public static String bi;
	public static String im;
	public static String ni;
	public static String bm;
	public static String fh;
	public static String df;
	public static String ed;
	public static String kh;
	public static String mh;
	public static String lb;
	public static String fe;
	public static String ge;
	public static String kj;
	public static String dk;
	public static String cn;
	public static String kd;
	public static String bh;
	public static String km;
	public static String mc;
	public static String fa;
	public static String fm;
	public static String je;
	public static String ih;
	public static String le;
	public static String nf;
	public static String cm;
	public static String hg;
	public static String al;
	public static String ae;
	public static String kn;
	public static String nj;
	public static String dd;
	public static String db;
	public static String eg;
	public static String kk;
	public static String ai;
	public static String ln;
	public static String hm;
	public static String lf;
	public static String di;
	public static String ii;
	public static String ji;
	public static String ah;
	public static String aj;
	public static String fb;
	public static String em;
	public static String gc;
	public static String en;
	public static String ke;
	public static String jh;
	public static String ic;
	public static String ak;
	public static String ej;
	public static String cj;
	public static String gh;
	public static String md;
	public static String hl;
	public static String nb;
	public static String nh;
	public static String hf;
	public static String ij;
	public static String ll;
	public static String ia;
	public static String cd;
	public static String if__2;
	public static String bb;
	public static String nm;
	public static String hj;
	public static String hi;
	public static String jf;
	public static String fd;
	public static String ci;
	public static String fg;
	public static String ag;
	public static String gl;
	public static String ce;
	public static String jd;
	public static String eb;
	public static String lc;
	public static String hb;
	public static String jj;
	public static String nk;
	public static String aa;
	public static String nc;
	public static String gd;
	public static String af;
	public static String lg;
	public static String lj;
	public static String bg;
	public static String nn;
	public static String gm;
	public static String gk;
	public static String bn;
	public static String id;
	public static String hk;
	public static String ck;
	public static String fc;			
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GeMessages.class);
	}

	
	/**
	 * A private constructor prevents instances, so the class is used only through its static
	 * fields.
	 */
	private GeMessages() {
		
	}
}
