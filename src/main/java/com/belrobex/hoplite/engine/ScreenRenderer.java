/*
 * Draws the world and the HUD each frame. Unless the game's iosOrHtml flag is set, it renders them
 * into an offscreen frame buffer and draws that buffer to the screen as one textured quad with a
 * custom shader. show must run before render: it fetches the HUD, loads the player's items into
 * its slots, sizes the buffer through resize and installs the input chain. resize rebuilds the
 * buffer and quad at each new size, and hide empties the HUD slots.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.engine.world.World;

public class ScreenRenderer extends HideableScreen {

   final HopliteGame game;
   final World world;

   private ShaderProgram shader;
   private FrameBuffer frameBuffer;
   private Mesh quad;
   Hud hud;

   final boolean useFrameBuffer;

   public ScreenRenderer(final HopliteGame game) {
      this.game = game;
      world = World.get();
      // The shader and the frame buffer path depend on the same flag, so shader is non-null
      // whenever useFrameBuffer is true.
      useFrameBuffer = !game.iosOrHtml;
      if(!game.iosOrHtml) {
         shader = new ShaderProgram(Gdx.files.internal("shader/default.vertex.glsl"), Gdx.files.internal("shader/default.fragment.glsl"));
         if (!shader.isCompiled()) {
            Gdx.app.error("Shader", shader.getLog());
            // A failed compile writes the shader log to the error output and stops construction.
            throw new RuntimeException("Shader failed to compile");
         }
      }
   }

   @Override
   public void render(float delta) {
      Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

      if(useFrameBuffer) {
         // Before the first resize there is no buffer yet, so that frame shows only the clear
         // colour.
         if (frameBuffer == null) return;
         frameBuffer.begin();
      }

      World.get().render(delta);
      hud.update(delta);

      if(useFrameBuffer) {
         frameBuffer.end();
         // The buffer's colour texture is bound for sampling, and the shader reads it through
         // u_texture set to unit 0.
         frameBuffer.getColorBufferTexture().bind();
         shader.bind();
         // The HUD stage camera's matrix maps the quad's pixel-sized vertices onto the screen.
         shader.setUniformMatrix("u_projTrans", hud.stage.getCamera().combined);
         shader.setUniformi("u_texture", 0);

         // Four vertices drawn as a triangle fan cover the quad as two triangles.
         quad.render(shader, GL20.GL_TRIANGLE_FAN, 0, 4);
      }
   }

   @Override
   public void hide() {
      super.hide();
      // Empties the HUD slots that show filled.
      hud.resetSlots();
   }


   @Override
   public void postToHud (Runnable runnable) {
      Hud.getCurrent().fadeInOverlayThen(runnable);
   }

   public Mesh createQuadMesh (int w, int h) {
      // Each vertex is x, y then u, v, matching the two attributes below; positions span w by h
      // pixels and texture coordinates span 0 to 1.
      float vertices[] = {
            0, 0, //top left
            0, 0, //uvs
            w, 0, //top right
            1, 0,
            w, h, //bottom right
            1, 1,
            0, h, //bottom left
            0, 1,
      };
      // Static mesh with 4 vertices and no indices.
      Mesh m = new Mesh(true, 4, 0,
            new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
            new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0")
      );

      m.setVertices(vertices);
      return m;
   }

   @Override
   public void resize(int width, int height) {
      Log2.log(this, "resize " + width + ", " + height);
      Hud.getCurrent().onResize(width, height);
      if(useFrameBuffer) {
         // Release the old buffer and quad before replacing them. Buffer and quad are rebuilt at
         // the new size.
         if(frameBuffer != null) {
            frameBuffer.dispose();
            quad.dispose();
         }
         frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
         // Nearest filtering copies texels without blending neighbours when the quad is drawn.
         frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

         quad = createQuadMesh(width, height);
      }
   }

   @Override public void show () {
      hud = Hud.getCurrent();
      // hide() emptied the slots of the screen shown before; they hold this world's items again.
      hud.setSlotItems(world.player);
      // Called directly so the frame buffer exists before the first render.
      resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

      InputMultiplexer multiplexer = new InputMultiplexer();
      Gdx.input.setInputProcessor(multiplexer);
      // Order matters: the HUD stage sees input first, then the gesture detector, and the debug
      // keys get only what both leave unconsumed.
      multiplexer.addProcessor(hud.stage); // UI stage first
      multiplexer.addProcessor(World.get().gestureDetector);
      multiplexer.addProcessor(new DebugInputHandler(game)); // debug keyboard commands

      Hud.getCurrent().onMenuPressed();
      Hud.getCurrent().fadeOutOverlay();
   }
}
