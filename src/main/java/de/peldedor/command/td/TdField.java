package de.peldedor.command.td;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SplittableRandom;

/**
 * Immutable grid geometry: walkable layout, buildable kinds, each lane's spawn
 * strip and the shared goal, plus the world-block anchor point the arena is
 * stamped around.
 *
 * <p>Cell &rarr; world is {@code worldX = originX + 2*cx}: two world blocks per
 * cell. The map size is rounded up to a multiple of 16 and leaves a margin
 * around the grid; the grid is centred in it.
 */
public final class TdField {
    /** Shared layout: how the walkable path threads the buildable field. */
    public enum Layout { COOP_FIELD, COOP_MERGE, SERPENTINE, CROSSING, ISLAND, RUINS;
        public String id(){return name().toLowerCase(Locale.ROOT);}
        public static Layout parse(String s){
            if(s==null)return COOP_FIELD;String v=s.toLowerCase(Locale.ROOT);
            for(Layout l:values())if(l.id().equals(v))return l;
            // Unknown text falls back to COOP_FIELD. Text containing "merge", or exactly "lanes",
            // picks COOP_MERGE.
            if(v.contains("merge")||v.equals("lanes"))return COOP_MERGE;
            return COOP_FIELD;
        }
    }

    public static final int CELL = 2;
    public static final int GATE_LEN = 3;      // walkable gate rows before and after the build area (spawn + goal)
    public static final int GATE_W = 4;        // cells across each spawn mouth and the goal
    public static final int SEPARATOR = 2;     // coop: void gap between lane panels
    public static final int MERGE_LEN = 14;    // coop: long shared approach before goal
    public static final int SIDE_MARGIN = 26;
    public static final int END_MARGIN = 24;

    public final Layout layout;
    public final int width;
    public final int length;
    public final int lanes;
    public final long seed;
    public final int gw;
    public final int gh;
    public final byte[] kinds;
    public final int[][] spawns;
    public final int[] exits;
    // ---- world anchor, derived ----
    public final int mapSize, originX, originZ;

    public TdField(Layout layout, int width, int length, int lanes) { this(layout, width, length, lanes, 0, 1L); }

    public TdField(Layout layout, int width, int length, int lanes, int minMapSize) { this(layout, width, length, lanes, minMapSize, 1L); }

    public TdField(Layout layout, int width, int length, int lanes, int minMapSize, long seed) {
        this.layout = layout;
        this.width = width;
        this.length = length;
        this.seed = seed;
        // The parameter is overwritten here: merge layouts clamp to 2..4 lanes, CROSSING always
        // has 2 and every other layout has 1.
        lanes = layout == Layout.COOP_MERGE ? Math.max(2, Math.min(4, lanes)) : layout == Layout.CROSSING ? 2 : 1;
        this.lanes = lanes;
        // Example: 3 merge lanes of width 16 give 3*16 + 2*2 = 52 columns.
        gw = layout == Layout.COOP_MERGE ? lanes * width + (lanes - 1) * SEPARATOR : width;
        gh = GATE_LEN + length + (layout == Layout.COOP_MERGE ? MERGE_LEN : 0) + GATE_LEN;
        kinds = new byte[gw * gh];
        int buildEnd = gh - GATE_LEN;
        byte fieldKind = layout==Layout.SERPENTINE?TdGrid.TOWER_ONLY:TdGrid.BUILD;
        for(int y=GATE_LEN;y<buildEnd;y++)for(int x=0;x<gw;x++){
            // In merge layouts the panel rows leave the SEPARATOR columns between lanes VOID. With
            // width 16 the period is 18, so columns 16 and 17 are gaps. The merge rows below the
            // panels stay fully buildable.
            boolean b=true; if(layout==Layout.COOP_MERGE&&y<GATE_LEN+length)b=x%(width+SEPARATOR)<width;
            kinds[y*gw+x]=b?fieldKind:TdGrid.VOID;
        }
        List<int[]> sp=new ArrayList<>();
        for(int c:laneCentres()){int g0=c-GATE_W/2;int[]s=new int[GATE_W];
            for(int y=0;y<GATE_LEN;y++)for(int k=0;k<GATE_W;k++)kinds[y*gw+g0+k]=TdGrid.PATH;
            for(int k=0;k<GATE_W;k++)s[k]=g0+k;sp.add(s);}
        int e0=gw/2-GATE_W/2;for(int y=buildEnd;y<gh;y++)for(int k=0;k<GATE_W;k++)kinds[y*gw+e0+k]=TdGrid.PATH;
        // Only the mouth cells of the last row count as goal cells for the flood fill.
        int[]ex=new int[GATE_W];for(int k=0;k<GATE_W;k++)ex[k]=(gh-1)*gw+e0+k;
        spawns=sp.toArray(new int[0][]);exits=ex;
        // Features are carved last because scatter checks reachability against the finished spawns
        // and exits.
        switch(layout){
            case SERPENTINE -> carveSerpentine();
            case ISLAND -> scatter(TdGrid.WATER,Math.max(3,width*length/300),true);
            case RUINS -> scatter(TdGrid.OBSTACLE,Math.max(8,width*length/70),false);
            default -> {}
        }
        int needW = gw * CELL + SIDE_MARGIN * 2;
        int needL = gh * CELL + END_MARGIN * 2;
        int need = Math.max(Math.max(192, minMapSize), Math.max(needW, needL));
        // Rounds up to a multiple of 16, so 200 becomes 208. A default 32x48 field only needs the
        // 192 floor, which gives origin (64, 42).
        mapSize = (need + 15) & ~15;
        originX = (mapSize - gw * CELL) / 2;
        originZ = (mapSize - gh * CELL) / 2;
    }

    private void carveSerpentine(){
        int c=gw/2-1,left=1,right=gw-3,top=GATE_LEN,bottom=GATE_LEN+length;
        List<int[]>pts=new ArrayList<>();pts.add(new int[]{c,top});int y=top+2;pts.add(new int[]{c,y});int x=right;pts.add(new int[]{x,y});
        // Rows step by 6 and alternate sides. The loop stops so that the last horizontal run stays
        // above bottom-4.
        while(y+6<bottom-4){y+=6;pts.add(new int[]{x,y});x=x==right?left:right;pts.add(new int[]{x,y});}
        pts.add(new int[]{x,bottom-2});pts.add(new int[]{c,bottom-2});pts.add(new int[]{c,bottom});
        for(int i=0;i+1<pts.size();i++){
            int[]a=pts.get(i),b=pts.get(i+1);
            // The +1 makes every segment two cells wide, and the bounds check clips the far edge.
            for(int yy=Math.min(a[1],b[1]);yy<=Math.max(a[1],b[1])+1;yy++)for(int xx=Math.min(a[0],b[0]);xx<=Math.max(a[0],b[0])+1;xx++)
                if(xx>=0&&yy>=0&&xx<gw&&yy<gh)kinds[yy*gw+xx]=TdGrid.PATH;
        }
    }

    private void scatter(byte kind,int count,boolean round){
        // Seeded from seed and layout, so the same seed always yields the same features.
        SplittableRandom r=new SplittableRandom(seed*31L+layout.ordinal());int placed=0;
        for(int attempt=0;attempt<count*8&&placed<count;attempt++){
            int cx=2+r.nextInt(Math.max(1,gw-4)),cy=GATE_LEN+4+r.nextInt(Math.max(1,length-8));
            List<Integer>cells=new ArrayList<>();
            if(round){double rad=1.5+r.nextDouble()*2.2;for(int y=(int)(cy-rad-1);y<=cy+rad+1;y++)for(int x=(int)(cx-rad-1);x<=cx+rad+1;x++)if((x-cx)*(x-cx)+(y-cy)*(y-cy)<=rad*rad)cells.add(x>=0&&x<gw?y*gw+x:-1);}
            else{int w=1+r.nextInt(3),h=1+r.nextInt(2);if(r.nextBoolean()){int t=w;w=h;h=t;}for(int y=cy;y<cy+h;y++)for(int x=cx;x<cx+w;x++)cells.add(x>=gw?-1:(y*gw+x));if(r.nextInt(3)==0)cells.add((cy+h)*gw+cx);}
            // The whole feature is rejected if any cell is off-grid, on an edge column, within two
            // rows of a gate, or not BUILD. This keeps features from overlapping each other or the
            // gates.
            boolean ok=true;for(int i:cells){if(i<0||i>=kinds.length){ok=false;break;}int x=i%gw,y=i/gw;if(x<1||x>=gw-1||y<GATE_LEN+2||y>=gh-GATE_LEN-2||kinds[i]!=TdGrid.BUILD){ok=false;break;}}
            // The feature is stamped tentatively. The probe grid holds this same kinds array, so
            // it sees the new cells without a copy.
            if(!ok)continue;for(int i:cells)kinds[i]=kind;TdGrid g=new TdGrid(gw,gh,kinds,spawns,exits);
            // keep the feature only if every spawn still reaches the goal
            if(g.reachableAll(null,0)){placed++;}else for(int i:cells)kinds[i]=TdGrid.BUILD;
        }
    }

    /** Field sized for the player count; a positive width or length overrides the default. */
    public static TdField forPlayers(Layout layout, int players, int width, int length, long seed){
        int p=Math.max(1,players);int w,l;
        switch(layout){
            case SERPENTINE->{w=p<=1?30:p==2?36:42;l=p<=1?48:p==2?54:60;}
            case COOP_MERGE->{w=16;l=36;}
            case CROSSING->{w=p<=1?36:p==2?44:52;l=p<=1?46:p==2?54:62;}
            default->{w=p<=1?32:p==2?40:48;l=p<=1?48:p==2?56:64;}
        }
        if(width>0)w=width;if(length>0)l=length;
        // Only COOP_MERGE reads the lane count, and the constructor clamps it. Sizes are not
        // validated here.
        return new TdField(layout,w,l,Math.max(2,p),0,seed);
    }

    public static TdField forPlayers(Layout layout, int players, int width, int length){ return forPlayers(layout,players,width,length,1L); }

    /** Null when acceptable. Zero means default. */
    public static String problem(Layout layout,int width,int length){
        if(width!=0&&(width<8||width>96))return "td width must be 8\u202696 cells";
        if(length!=0&&(length<12||length>128))return "td length must be 12\u2026128 cells";
        return null;
    }

    /** Spawn-mouth centre column per lane. */
    public int[] laneCentres(){
        return switch(layout){
            // Panel i starts at i*(width+SEPARATOR), so width 16 gives centres 8, 26, 44 and 62.
            case COOP_MERGE -> {int[]c=new int[lanes];for(int i=0;i<lanes;i++) c[i]=i*(width+SEPARATOR)+width/2;yield c;}
            case CROSSING -> new int[]{gw/4,gw-gw/4};
            default -> new int[]{gw/2};
        };
    }

    /** A fresh mutable grid over this shared map geometry. */
    public TdGrid newGrid(){ return new TdGrid(gw,gh,kinds.clone(),spawns,exits); }

    // ---- cell <-> world ----
    public int idx(int x,int y){return y*gw+x;}
    public byte kind(int x,int y){return x<0||y<0||x>=gw||y>=gh?TdGrid.VOID:kinds[y*gw+x];}
    public double[] spawnPoint(int lane){
        // The lane index wraps modulo the spawn count. The result is in cell units: the mouth's
        // mean column at the middle of row 0, so columns 14..17 give 16.0.
        int[]s=spawns[lane%spawns.length];double x=0;for(int c:s)x+=c%gw+0.5;return new double[]{x/s.length,0.5};
    }
    public double[] exitPoint(){double x=0;for(int c:exits)x+=c%gw+0.5;return new double[]{x/exits.length,gh-0.5};}
    public int blockX(int cx){return originX+cx*CELL;}
    public int blockZ(int cy){return originZ+cy*CELL;}
    /** False for the serpentine layout, whose path is carved in advance. */
    public boolean mazing(){return layout!=Layout.SERPENTINE;}

    // ---- compact text form ----
    public String encode(){return layout.id()+":"+width+"x"+length+"x"+lanes;}
}
