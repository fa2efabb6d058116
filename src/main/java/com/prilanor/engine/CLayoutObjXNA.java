/*
 * Builds a tree of drawable layout objects from an XML layout file, then draws, updates, scrolls,
 * searches and frees that tree. Each object holds an image, an animation or text, together with
 * position, alignment, alpha, blend mode and per-axis speed factors. Siblings are doubly linked
 * through nextobj/prevobj, a parent reaches its first child through childobj, and parentobj points
 * back up. load reads the file into a DOM, loadNode turns each element into an object recursively,
 * and init then walks the finished tree. Methods ending in All also follow the following siblings,
 * while their plain counterparts stop at the object and its children.
 */
package com.prilanor.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One object of the layout tree; the object load is called on becomes the root, and every
 * tree-wide call starts from it.
 */
public class CLayoutObjXNA
{
	
	/**
	 * Only pos and rectangle are allocated here; mainGame supplies content loading, screen size
	 * and asset access for everything below.
	 */
	public CLayoutObjXNA(GameActivity mGame)
	{
		mainGame=mGame;
		pos=new Vector2();
		rectangle=new Rectangle();
	}
	
	
	/**
	 * Drawn when non-null; setAnim sizes the object from the animation's current texture.
	 */
	public CAnimObject anim;
	
	public float alpha=1.0f;
	/**
	 * Set by loadNode when a non-zero width or height attribute is given, so setImage and setAnim
	 * keep that size instead of the texture's.
	 */
	public boolean dontSetWidth=false;
	public boolean dontSetHeight=false;

	
	public float	rotation;
	/**
	 * pos is the top-left actually drawn after alignment; backupPos keeps the unaligned anchor
	 * from the layout so setupAlignment can recompute pos whenever the size changes without
	 * shifting it twice.
	 */
	public Vector2 pos,backupPos=new Vector2();
	public Texture2D image=null;
	public String text;
	public SpriteFont font=null;
	public int spriteEffects=SpriteEffects.None;
	public GameActivity mainGame;

	/**
	 * Size used for the draw rectangle and every hit test; comes from attributes, the texture, or
	 * the measured text.
	 */
	public int Width, Height;
	public Rectangle rectangle;
	
	public BlendState blendState=BlendState.AlphaBlend;
	public boolean visible=true;
  /**
   * At most one flag per axis is set by loadNode, and setupAlignment checks center before
   * bottom/right.
   */
  boolean vCenter=false;
  boolean hCenter=false;
  boolean vBottom=false;
  boolean hRight=false;
  /**
   * Copied into GameActivity.pixelPerfect each time this object is drawn.
   */
  boolean pixelPerfect=false;
  /**
   * Scratch values overwritten on every draw call, so their contents only hold within one call.
   */
  Vector2 tmpVector2=new Vector2();
  Color tmpColor=new Color(Color.White);
  public boolean dontScaleOrigin=false;
	
  Vector2 posi=new Vector2();
  
  /**
   * childobj is only the first child; the rest of the children hang off its nextobj chain, each
   * with parentobj set to the owner.
   */
  public CLayoutObjXNA nextobj=null;
  public CLayoutObjXNA prevobj=null;
  public CLayoutObjXNA childobj=null;
  public CLayoutObjXNA parentobj=null;
  
  
	/**
	 * Scroll offsets added to pos for drawing and hit tests; Left and Top are integer copies of
	 * the position.
	 */
	public float XOffset;
  public int Left;
  public float YOffset;
  public int Top;
  public float ParentXOffset,ParentYOffset;
  /**
   * Speed factors inherited from the parent in loadNode unless overridden by attributes; they
   * scale page positions and the offsets added by addOffset and addOffsetAll.
   */
  public float xspeed=1.0f,yspeed=1.0f;
  public String name;
  private final static String TAG="PRILANOR";
  /**
   * During loadNode and init only the listener of the object load was called on is used, for every
   * element of the tree.
   */
  CLayOutObjListener listener;
  
  /**
   * A null animation clears anim but leaves size and alignment untouched.
   */
  public void setAnim(CAnimObject Anim)
  {
  	anim=Anim;
  	if (Anim!=null)
  	{
	  	// Takes the texture size unless the layout fixed it, then re-anchors from backupPos so
	  	// centered or right/bottom alignment follows the new size.
	  	if(dontSetWidth==false) Width=Anim.getTexture().Width;
	  	if(dontSetHeight==false) Height=Anim.getTexture().Height;
	  	setupAlignment(this);
  	}
  }
  
  public void setImage(Texture2D Texture)
  {
  	image=Texture;
  	if(Texture!=null)
  	{
  		if(dontSetWidth==false) Width=Texture.Width;
  		if(dontSetHeight==false) Height=Texture.Height;
  		setupAlignment(this);
  	}
  }
  
  /**
   * Reaches the whole child subtree and every following sibling with its subtree; recursion depth
   * grows with the length of the sibling chain.
   */
  public void setAlphaAll(float alpha)
  {
  	if(childobj!=null) childobj.setAlphaAll(alpha);
  	if(nextobj!=null) nextobj.setAlphaAll(alpha);
  	this.alpha=alpha;
  }
  
  /**
   * Unlike setAlphaAll, following siblings keep their alpha; only this object and its children
   * change.
   */
  public void setAlpha(float alpha)
  {
  	if(childobj!=null) childobj.setAlphaAll(alpha);
  	this.alpha=alpha;
  }
  
  /**
   * text must not be null. Unlike images, measured text always overwrites Width and Height even
   * when dontSetWidth is set; an empty string or a missing font leaves the size unchanged.
   */
  public void setText(String text)
  {
  	this.text=text;
  	if(this.text.length()>0)
  	{
  		if(font!=null)
  		{
  			Vector2 out=font.MeasureString(text);
  			// Measured sizes are truncated, e.g. 57.8 becomes 57.
  			Width=(int)out.X;
  			Height=(int)out.Y;
  			setupAlignment(this);
  		}
  	}
  }
  
  public void setListener(CLayOutObjListener inListener)
  {
  	listener=inListener;
  }
  
  /**
   * Treats the point as a 1x1 box and tests it against this object's box at pos plus its scroll
   * offsets.
   */
  public boolean pointInObj(float Left,float Top)
  {
  	return MathHelper.collision2D(Left, Top, 1, 1, pos.X+XOffset, pos.Y+YOffset, Width, Height);
  }
  
  public boolean quadInObj(float Left,float Top,float Width,float Height)
  {
  	return MathHelper.collision2D(Left, Top, Width,  Height, pos.X+XOffset, pos.Y+YOffset, this.Width, this.Height);
  }
  
  
  /**
   * Both boxes include their own scroll offsets, so two objects scrolled differently are compared
   * where they are drawn.
   */
  public boolean objInObj(CLayoutObjXNA colObj)
  {
  	return MathHelper.collision2D(colObj.pos.X+colObj.XOffset, colObj.pos.Y+colObj.YOffset, colObj.Width, colObj.Height, pos.X+XOffset, pos.Y+YOffset, Width, Height);
  }
	

	/**
	 * Fills node from the DOM element root and then builds its children. x and y are the parent's
	 * Left and Top and are added to this element's left/top; the speeds and dontScaleOrigin are
	 * inherited unless attributes override them. Any NumberFormatException from a malformed
	 * attribute leaves this method and is caught in load, abandoning the rest of the tree.
	 */
	void loadNode(CLayoutObjXNA node,Node root,int x,int y,float xParentspeed,float yParentspeed,boolean dontScaleOrig) 
	{
    String Val;
    String name = root.getNodeName();
    int fontsize=0;
 
    node.xspeed=xParentspeed;
    node.yspeed=yParentspeed;
    
    // A width of 0 leaves dontSetWidth false, so a later image or animation supplies the width.
    node.Width=MiscHelper.parseIntegerOfNodeAttribute(root, "width");
    if(node.Width!=0) node.dontSetWidth=true;

    node.Height=MiscHelper.parseIntegerOfNodeAttribute(root, "height");
    if(node.Height!=0) node.dontSetHeight=true;
    
    node.dontScaleOrigin=dontScaleOrig;
 
    Val=MiscHelper.parseStringOfNodeAttribute(root, "visible");
    // Only the value 0 hides the object; other numbers leave it visible.
    if(Val.length()>0) if(Integer.parseInt(Val)==0) node.visible=false;

    Val=MiscHelper.parseStringOfNodeAttribute(root, "pixelperfect");
    if(Val.length()>0) if(Integer.parseInt(Val)==1) node.pixelPerfect=true;

    Val=MiscHelper.parseStringOfNodeAttribute(root, "fontsize");
    // Read before font so the size can be applied to the font just loaded.
    if(Val.length()>0) fontsize=Integer.parseInt(Val);
  
    Val=MiscHelper.parseStringOfNodeAttribute(root, "font");
    if(Val.length()>0) 
    	{
    	node.font=mainGame.Content.LoadSpriteFont(Val);
    	if(fontsize!=0) node.font.Height=fontsize;
    	}

    // Any value other than center or bottom leaves both flags false, i.e. top alignment.
    Val=MiscHelper.parseStringOfNodeAttribute(root, "valign");
    if(Val.length()>0)
    {
    	if(Val.equalsIgnoreCase("center")) node.vCenter=true;
    	else if(Val.equalsIgnoreCase("bottom")) node.vBottom=true;
    }
    Val=MiscHelper.parseStringOfNodeAttribute(root, "halign");
    if(Val.length()>0)
    {
    	if(Val.equalsIgnoreCase("center")) node.hCenter=true;
    	else if(Val.equalsIgnoreCase("right")) node.hRight=true;
    }
    
    // The element name selects the content: image loads a texture, media builds an animation,
    // include loads another layout file as this object's child subtree; other names carry no
    // content of their own.
    if(name.equalsIgnoreCase("image")) 
    {
    	String Value=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
    	if(Value.length()>0)
    	{
    		try
    		{
    			// A failed texture load is only printed, leaving the object without an image while
    			// loading continues.
    			node.setImage(mainGame.Content.LoadManagedTexture2D(Value));
    		}catch (Exception ex)
      	{
      		ex.printStackTrace();
      	}
    	}
    }
    else if(name.equalsIgnoreCase("media")) 
    {
    	String Value=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
    	if(Value.length()>0)
    	{
    		 CAnimObject newAnim=new CAnimObject(node.mainGame);
    		 int fps=MiscHelper.parseIntegerOfNamedNodeMapItem(root.getAttributes(), "fps");
    		 newAnim.init(Value,fps,-1);
    		 node.setAnim(newAnim);
    	}
    }
    else  
    if(name.equalsIgnoreCase("include")) 
    {
    	String Value=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"source");
    	if(Value.length()>0)
    	{
    		// The included file is loaded by a fresh object through its own load, so it is parsed
    		// and initialised as a separate tree before being attached below node.
    		if(listener!=null) node.childobj=listener.getNewInstance(mainGame);
    		else
    		node.childobj=new CLayoutObjXNA(mainGame);
    		node.childobj.load(Value, node.Left, node.Top,node.xspeed, node.yspeed);

    		node.childobj.parentobj=node;
      }
    	
    }

    
    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"xspeed");
    if(Val.length()>0) node.xspeed=Float.parseFloat(Val);
    
    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"dontScaleOrigin");
    if(Val.length()>0)
    {
    	// Accepts a leading '1' or a case-insensitive "true"; any other given value clears the
    	// flag, while a missing attribute keeps the inherited one.
    	if(Val.charAt(0)=='1') 
    	{
    		node.dontScaleOrigin=true;
    	}
    	else
    	if(Boolean.parseBoolean(Val)) 
    	{
    		node.dontScaleOrigin=true;
    	}
    	else
    	{
    		node.dontScaleOrigin=false;
    	}
    }

    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"blitting");
    if(Val.length()>0)
    if(Val.equalsIgnoreCase("Add")) 
    {
    	node.blendState=BlendState.Additive;
    }

    
    node.rotation=MiscHelper.parseFloatOfNamedNodeMapItem(root.getAttributes(),"rotate");
    // The attribute is in degrees; e.g. 90 becomes about 1.5708 radians.
    if(node.rotation!=0) node.rotation=MathHelper.toRadians(node.rotation);

    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"alpha");
    // Given as a percentage, so 50 gives 0.5.
    if(Val.length()>0) node.alpha=Float.parseFloat(Val)/100.0f;

    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"yspeed");
    if(Val.length()>0) node.yspeed=Float.parseFloat(Val);

    // speed is read last and overrides both xspeed and yspeed.
    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"speed");
    if(Val.length()>0) 
    {
    	node.xspeed=Float.parseFloat(Val);
    	node.yspeed=node.xspeed;
    }

    // Speeds are settled before this point so the page positions below use the final values.
    float posx=0;
    float posy=0;
    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"pagex");
    if(Val.length()>0) 
    {
    	// A page is 2048 units scaled by the speed; pagex=1 with xspeed 0.5 moves the object 1024
    	// units right.
    	posx=Float.parseFloat(Val)*2048.0f*node.xspeed;
    }
    
    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"pagey");
    if(Val.length()>0) 
    {
    	posy=(Float.parseFloat(Val)*2048.0f)*node.yspeed;
    }

    // Example: top=10, parent y=100, pagey=1, yspeed=1 gives 10+100+2048 = 2158 for both pos.Y and
    // Top.
    node.pos.Y=node.Top=(int)(MiscHelper.parseIntegerOfNodeAttribute(root, "top")+y+posy);
    node.pos.X=node.Left=(int)(MiscHelper.parseIntegerOfNodeAttribute(root, "left")+x+posx);
    
    // Saved before alignment is applied, so it keeps the unaligned anchor.
    node.backupPos.copyFromVector(node.pos);

    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"text");
    // Set after the position so the alignment inside setText starts from the new anchor.
    if(Val.length()>0) node.setText(Val);
    

    Val=MiscHelper.parseStringOfNamedNodeMapItem(root.getAttributes(),"name");
    node.name=Val;
    
    // Repeats the anchoring now that backupPos holds the loaded position; earlier calls from
    // setImage or setAnim ran before it was set.
    setupAlignment(node);
    // The listener gets the tag name, the object and the element after all attributes are applied
    // but before any children are built.
    if(listener!=null)  listener.onLoadElement(name, node, root);
    if(root.hasChildNodes())
    {
    	Node cur=root.getFirstChild(); 
    	int index=0;
    	
    	// Descends the first-child chain so element children go below whatever an include
    	// attached; without an include this stays at node itself.
    	CLayoutObjXNA curChild=node;
      while(curChild.childobj!=null) curChild=curChild.childobj;
      
      // Every DOM child, whatever its node type, is passed to loadNode and gets its own layout
      // object.
      if(cur!=null)
      {
      	if(listener!=null)  curChild.childobj=listener.getNewInstance(mainGame);
      	else curChild.childobj=new CLayoutObjXNA(mainGame);
      	curChild=curChild.childobj;
      	curChild.parentobj=node;
      }
      
      NodeList nodel=root.getChildNodes();
      
      int len=nodel.getLength();
			
    	// Each pass loads cur into curChild; after the last DOM child the method returns before
    	// allocating another sibling, so three children yield exactly three objects (index 1, 2,
    	// then 3 equals len and returns).
    	while(cur!=null)
    	{
    		loadNode(curChild, cur,node.Left,node.Top,node.xspeed,node.yspeed,node.dontScaleOrigin);
    		index++;
    		if(len<=index) return;
			  
    		try
    		{
    			cur=nodel.item(index);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
    		// The next sibling is created before it is loaded, linked back to curChild and given
    		// node as parent.
    		if(listener!=null) curChild.nextobj=listener.getNewInstance(mainGame);
    		else
    		curChild.nextobj=new CLayoutObjXNA(mainGame);
    		
    		curChild.nextobj.prevobj=curChild;
    		curChild.nextobj.parentobj=node;
    		curChild=curChild.nextobj;
      }
    }
  }





  /**
   * Recomputes pos from backupPos only for the axes with an alignment flag; other axes keep pos as
   * is. Example: hCenter with backupPos.X 400 and Width 101 gives 400-50 = 350, since Width/2 is
   * integer division.
   */
  private void setupAlignment(CLayoutObjXNA node) 
  {
    if(node.vCenter) 
    {
    	node.pos.Y=node.backupPos.Y-node.Height/2;
    	node.Top=(int)node.pos.Y;
    }
    else
    if(node.vBottom)  
    {
    	node.pos.Y=node.backupPos.Y-node.Height;
    	node.Top=(int)node.pos.Y;
    }

    if(node.hCenter) 
    {
    	node.pos.X=node.backupPos.X-node.Width/2;
    	node.Left=(int)node.pos.X;
    }
    else
    if(node.hRight) 
    {
    	node.pos.X=node.backupPos.X-node.Width;
    	node.Left=(int)node.pos.X;
    }
  }


	/**
	 * Clears this object's links, so any previous tree is detached without being disposed, then
	 * reads and parses the file and builds the tree rooted at this object with xoffset/yoffset as
	 * the parent position.
	 */
	public void load(String file,int xoffset,int yoffset,float xspeed,float yspeed)
	{
	
		this.nextobj=null;
		this.prevobj=null;
		this.childobj=null;
		this.parentobj=null;
		InputStream fis = null;
		DocumentBuilder builder = null;
		
		
	 	// If the builder cannot be created it stays null, and parse below throws, which the outer
	 	// catch prints.
	 	try {
	 		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
	  }
	 	catch(Exception e) { 	}


		try {
			
			// The source is the asset folder, the expansion zip, or a path under external storage
			// built from GameActivity.Direcory and the file name.
			if(GameActivity.onSDCard==false)
			{
					 if(mainGame.dataIsInZip==false) fis=mainGame.getAssets().open(file);
					 else {
						    fis=mainGame.expansionFile.getInputStream(file);
					 }
			}
			else
			{
					String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
					
					fis=new FileInputStream(dir + "/" + GameActivity.Direcory + file);
			}		
		
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			 
	    String line;
	    StringBuilder total = new StringBuilder();
	    // Lines are joined without separators, so line breaks between tags are dropped before
	    // parsing.
	    while ((line = r.readLine()) != null ) {
	        total.append(line);
	    }
	    InputSource is = new InputSource(new StringReader(total.toString()));
	    
			Document dom = builder.parse(is);
			
			Element root = dom.getDocumentElement();
			
			loadNode(this,root,xoffset,yoffset,xspeed,yspeed,dontScaleOrigin);
			
			// Runs only after the whole tree is built, so listeners see complete links; if loading
			// threw, init is skipped and the tree may be partial.
			init(this);
			
			fis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				if(fis!=null) fis.close();
			}
			catch(IOException e2)
			{
			}
		}
	}
	
	/**
	 * Pre-order walk: this object, then its children, then its following siblings, all reported to
	 * this object's listener.
	 */
	void init(CLayoutObjXNA node)
	{
		if(listener!=null)  listener.onInitElement(node);
		if(node.childobj!=null) node.childobj.init(node.childobj);
		if(node.nextobj!=null) node.nextobj.init(node.nextobj);
	}


	/**
	 * backupPos is left as it was, so a later setImage, setAnim or setText with alignment flags
	 * re-anchors from the loaded position.
	 */
	public void setPos(Vector2 inPos)
	{
		pos.X=inPos.X;
		pos.Y=inPos.Y;

		Left=(int)inPos.X;
		Top=(int)inPos.Y;
	}
	
	/**
	 * Inserts node directly after this object in the sibling chain; parentobj is not set. node's
	 * offsets are increased by this object's, and its size grows to at least its image or
	 * animation texture size.
	 */
	public void addObject(CLayoutObjXNA node)
	{
		if(this.nextobj!=null)
		{
			node.nextobj=this.nextobj;
			this.nextobj.prevobj=node;
		}
		
		this.nextobj=node;
		node.prevobj=this;
		node.XOffset+=this.XOffset;
		node.YOffset+=this.YOffset;
		
		if(node.image!=null) 
		{
			if(node.Width<node.image.Width) node.Width=node.image.Width;
			if(node.Height<node.image.Height) node.Height=node.image.Height;
		}
		
		if(node.anim!=null) 
		{
			Texture2D tex=node.anim.getTexture();
			if(tex!=null)
			{
				if(node.Width<tex.Width) node.Width=tex.Width;
				if(node.Height<tex.Height) node.Height=tex.Height;
	 		}
		}
		
	}

	/**
	 * Only the neighbours are relinked; this object's own prevobj/nextobj and any childobj
	 * pointing at it are left as they are.
	 */
	public void removeObject()
	{
		
		if(this.prevobj!=null) this.prevobj.nextobj=this.nextobj;
		if(this.nextobj!=null) this.nextobj.prevobj=this.prevobj;
		
	}

	/**
	 * Draws this object, then its children if visible, then every following sibling, so
	 * onAfterDrawElement for this object runs after all later siblings are drawn. onDrawElement is
	 * called even when the object is hidden.
	 */
	public void drawAll(Color defaultSceneColor) 
	{    
		GameActivity.pixelPerfect=pixelPerfect;
		if(listener!=null)  listener.onDrawElement(this,defaultSceneColor);

		
		if(image!=null) 
		if(visible==true)
		if(pos.Y+YOffset<mainGame.nativeHeight+256 && pos.Y+image.Height+YOffset>-256)
		if(pos.X+XOffset<mainGame.nativeWidth && pos.X+Width+XOffset>0)
		{
			tmpColor.copyColorFrom(Color.White);
			// Alpha scales every channel equally, e.g. 0.5 gives 127 for R, G, B and A.
			if(alpha!=1.0f) tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
			tmpColor.copyColorIfLighter(defaultSceneColor);
    	posi.X=pos.X+XOffset;
    	posi.Y=pos.Y+YOffset;
			// A non-default blend needs its own batch: the running batch is ended and restarted
			// with this blend, then restarted with defaults after the draw, so a batch must
			// already be begun.
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
			}
			
			// With the origin at the texture centre the rectangle is shifted by the same amount,
			// so the unrotated image still starts at posi while rotation turns around the centre.
			if(!dontScaleOrigin)
			{
				tmpVector2.X=image.halfWidth;
				tmpVector2.Y=image.halfHeight;
			}
			else
			{
				tmpVector2.X=0;
				tmpVector2.Y=0;
			}
	
			
			rectangle.X=(int) (posi.X+tmpVector2.X);
			rectangle.Y=(int) (posi.Y+tmpVector2.Y);
			rectangle.Width=Width;
			rectangle.Height=Height;
			GameActivity.spriteBatch.Draw(image,rectangle,null,tmpColor,rotation,tmpVector2,spriteEffects,0);
			
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}
		
		if(anim!=null) if(visible==true)
		if(pos.Y+YOffset<mainGame.nativeHeight+256 && pos.Y+anim.getTexture().Height+YOffset>-256)
		{
			tmpColor.copyColorFrom(Color.White);
			if(alpha!=1.0f) tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
			tmpColor.copyColorIfLighter(defaultSceneColor);
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
			}
			
			if(!dontScaleOrigin)
			{
				tmpVector2.X=anim.getTexture().halfWidth;
				tmpVector2.Y=anim.getTexture().halfHeight;
			}
			else
			{
				tmpVector2.X=0;
				tmpVector2.Y=0;
			}
			
			posi.X=pos.X+XOffset+tmpVector2.X;
			posi.Y=pos.Y+YOffset+tmpVector2.Y;
					
			rectangle.X=(int)posi.X;
			rectangle.Y=(int)posi.Y;
			rectangle.Width=Width;
			rectangle.Height=Height;

			GameActivity.spriteBatch.Draw(anim.getTexture(),rectangle,null,tmpColor,rotation,tmpVector2,spriteEffects,0);
			
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}
		
		if(text!=null) if(visible==true)
		if(font!=null)
		if(pos.Y+YOffset<mainGame.nativeHeight+256 && pos.Y+Height+YOffset>-256)
		if(pos.X+XOffset<mainGame.nativeWidth && pos.X+Width+XOffset>0)
		{
			tmpColor.copyColorFrom(Color.White);
			if(alpha!=1.0f) tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
			
			tmpColor.copyColorIfLighter(defaultSceneColor);
    	posi.X=pos.X+XOffset;
    	posi.Y=pos.Y+YOffset;
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
			}
			
			GameActivity.spriteBatch.DrawString(font,text,posi,tmpColor);
			
			if(blendState!=BlendState.AlphaBlend)
			{
				GameActivity.spriteBatch.End();
				GameActivity.spriteBatch.Begin();
			}
		}

		
		
		// A hidden object also skips its children, but following siblings are still drawn.
		if(childobj!=null) if(visible==true) childobj.drawAll(defaultSceneColor);
		if(nextobj!=null) nextobj.drawAll(defaultSceneColor);

		if(listener!=null)  listener.onAfterDrawElement(this,defaultSceneColor);
	}
	

	/**
	 * Unlike drawAll, no culling is done and XOffset/YOffset are not applied. Children are drawn
	 * with draw, which never follows nextobj, so only the first-child chain below this object is
	 * drawn.
	 */
	public void draw(Color defaultSceneColor) 
	{    
		if(this.visible)
		{
				GameActivity.pixelPerfect=pixelPerfect;
				if(listener!=null)  listener.onDrawElement(this,defaultSceneColor);
				if(image!=null) 
				{
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
					}

					tmpColor.copyColorFrom(Color.White);
					if(alpha!=1.0f) 
					{
						tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
					}
					
					tmpColor.copyColorIfLighter(defaultSceneColor);
					if(!dontScaleOrigin)
					{
						tmpVector2.X=image.halfWidth;
						tmpVector2.Y=image.halfHeight;
					}
					else
					{
						tmpVector2.X=0;
						tmpVector2.Y=0;
					}

					rectangle.X=(int) (pos.X+tmpVector2.X);	
					rectangle.Y=(int) (pos.Y+tmpVector2.Y);
					rectangle.Width=Width;
					rectangle.Height=Height;

					GameActivity.spriteBatch.Draw(image,rectangle,null,tmpColor,rotation,tmpVector2,spriteEffects,0);
					
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin();
					}
			}
				
				if(anim!=null) 
				{				
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
					}
					
					tmpColor.copyColorFrom(Color.White);
					if(alpha!=1.0f) tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
					tmpColor.copyColorIfLighter(defaultSceneColor);
					if(!dontScaleOrigin)
					{
						tmpVector2.X=anim.getTexture().halfWidth;
						tmpVector2.Y=anim.getTexture().halfHeight;
					}
					else
					{
						tmpVector2.X=0;
						tmpVector2.Y=0;
					}
					rectangle.X=(int) (pos.X+tmpVector2.X);	
					rectangle.Y=(int) (pos.Y+tmpVector2.Y);
					rectangle.Width=Width;
					rectangle.Height=Height;

					GameActivity.spriteBatch.Draw(anim.getTexture(),rectangle,null,tmpColor,rotation,tmpVector2,spriteEffects,0);
					
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin();
					}
				}
			
				if(text!=null) 
				if(font!=null)
				{
					tmpColor.copyColorFrom(Color.White);
					if(alpha!=1.0f) tmpColor.R=tmpColor.G=tmpColor.B=tmpColor.A=(int)(255.0f*alpha);
					tmpColor.copyColorIfLighter(defaultSceneColor);
					
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendState);
					}
					
					GameActivity.spriteBatch.DrawString(font,text,pos,tmpColor);
					
					if(blendState!=BlendState.AlphaBlend)
					{
						GameActivity.spriteBatch.End();
						GameActivity.spriteBatch.Begin();
					}
				}
		
			
			if(childobj!=null) 
			if(this.visible==true) 
				childobj.draw(defaultSceneColor);
			
			if(listener!=null)  listener.onAfterDrawElement(this,defaultSceneColor);
		}
	}
	
	/**
	 * First removes the current offset from node and its subtree, then adds the new one, so node's
	 * own XOffset ends exactly at xoffset; e.g. 30 goes to 0 and then to 50. Children move back
	 * without speed scaling and forward through addOffsetAll with their speeds.
	 */
	public void setOffsetIgnoreSpeed(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.addOffsetIgnoreSpeed(node,-node.XOffset,-node.YOffset);
		node.XOffset+=xoffset;
		node.YOffset+=yoffset;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
	}

	/**
	 * Same as setOffsetIgnoreSpeed but the shifts also reach node's following siblings.
	 */
	public void setOffsetIgnoreSpeedAll(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.addOffsetIgnoreSpeedAll(node,-node.XOffset,-node.YOffset);
		node.XOffset+=xoffset;
		node.YOffset+=yoffset;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
		if(node.nextobj!=null) node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}
	
	/**
	 * X-only form of setOffsetIgnoreSpeedAll; YOffset is untouched throughout.
	 */
	public void setXOffsetIgnoreSpeedAll(CLayoutObjXNA node,float xoffset)
	{
		node.addOffsetIgnoreSpeedAll(node,-node.XOffset,0);
		node.XOffset+=xoffset;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, 0);
		if(node.nextobj!=null) node.nextobj.addOffsetAll(node.nextobj, xoffset, 0);
	}
	
	public void setXOffsetIgnoreSpeed(CLayoutObjXNA node,float xoffset)
	{
		node.addOffsetIgnoreSpeed(node,-node.XOffset,0);
		node.XOffset+=xoffset;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, 0);
	}

	/**
	 * node moves by the raw amount; its first child also moves unscaled, while that child's own
	 * subtree and siblings go through addOffsetAll and are scaled by their speeds.
	 */
	public void addOffsetIgnoreSpeed(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.XOffset+=xoffset;
		node.YOffset+=yoffset;
		if(node.childobj!=null) node.childobj.addOffsetIgnoreSpeedAll(node.childobj, xoffset, yoffset);
	}
	
	public void addOffsetIgnoreSpeedAll(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.XOffset+=xoffset;
		node.YOffset+=yoffset;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
		if(node.nextobj!=null) node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}

	
	/**
	 * Each object scales the raw offset by its own speed, not by its parent's; e.g. 100 with node
	 * speed 0.5 adds 50, while a child with speed 1 adds 100.
	 */
	public void addOffset(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.XOffset+=xoffset*node.xspeed;
		node.YOffset+=yoffset*node.yspeed;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
	}
	
	public void addOffsetAll(CLayoutObjXNA node,float xoffset,float yoffset)
	{
		node.XOffset+=xoffset*node.xspeed;
		node.YOffset+=yoffset*node.yspeed;
		if(node.childobj!=null) node.childobj.addOffsetAll(node.childobj, xoffset, yoffset);
		if(node.nextobj!=null) node.nextobj.addOffsetAll(node.nextobj, xoffset, yoffset);
	}
	
	/**
	 * Case-insensitive, pre-order search of this object and its subtree, not its following
	 * siblings; objects with a null or empty name never match, and the first match wins.
	 */
	public CLayoutObjXNA getObjByName(String name)
	{
		if(this.name!=null) 
		if(this.name.length()>0) 
		if(this.name.equalsIgnoreCase(name)) return this;
		if(childobj!=null ) return childobj.getObjByNameAll(name);
	  return null;
	}
	
	/**
	 * Depth-first: this object, then its children, then its following siblings.
	 */
	CLayoutObjXNA getObjByNameAll(String name)
	{
		CLayoutObjXNA result=this;
		if(this.name!=null) 
		if(this.name.length()>0) 
		if(this.name.equalsIgnoreCase(name)==true) return result;
		
		if(childobj!=null ) 
		{
			result=childobj.getObjByNameAll(name);
			if(result!=null) return result;
		}
		

		if(nextobj!=null) result=nextobj.getObjByNameAll(name);
		else
			result=null;
		
	  return result;
	}
	
	/**
	 * Frees animations and textures of node, its subtree and every following sibling; links are
	 * kept and no listener is called.
	 */
	public void disposeAll(CLayoutObjXNA node)
	{
		
		if(node.anim!=null)
		{
			node.anim=node.anim.dispose();
		}
		
		if(node.image!=null)
		{
			node.mainGame.Content.deleteTexture(node.image);
			node.image=null;
		}

		if(node.childobj!=null) node.childobj.disposeAll(node.childobj);
		if(node.nextobj!=null) node.nextobj.disposeAll(node.nextobj);
	}

	/**
	 * Covers node and its children only; the listener's dispose is called for node itself, not for
	 * the children.
	 */
	public void dispose(CLayoutObjXNA node)
	{
		if(node.anim!=null)
		{
			node.anim=node.anim.dispose();
		}
		
		if(node.image!=null)
		{
			node.mainGame.Content.deleteTexture(node.image);
			node.image=null;
		}
		
		if(node.listener!=null)  node.listener.dispose(node);
		
		if(node.childobj!=null) node.childobj.disposeAll(node.childobj);
	}

	
	/**
	 * Order per object: animation, children, listener, then following siblings, so a listener sees
	 * its children already updated.
	 */
	public void updateAll(float time)
	{
		if(anim!=null) anim.update(time);
		if(childobj!=null) childobj.updateAll(time);
		if(listener!=null) listener.onUpdateElement(this, time);
		if(nextobj!=null) nextobj.updateAll(time);
	}

	/**
	 * Advances this object's animation and its whole child subtree, but not its following
	 * siblings, and calls no listener for this object.
	 */
	public void update(float time)
	{
		if(anim!=null) anim.update(time);
		if(childobj!=null) childobj.updateAll(time);
	}
}
