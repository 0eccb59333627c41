package fr.quanonor.karstmod.modele.obj.antlr;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link WobjVisitor},
 * which can be extended to create a visitor which only needs to handle a subset
 * of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public class WobjBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements WobjVisitor<T> {
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitExpr(WobjParser.ExprContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitPart(WobjParser.PartContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitCoef(WobjParser.CoefContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitObjfunc(WobjParser.ObjfuncContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitObjfuncKGE(WobjParser.ObjfuncKGEContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitObjfuncQ(WobjParser.ObjfuncQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitTrans(WobjParser.TransContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitTransQ(WobjParser.TransQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitIdentity(WobjParser.IdentityContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitInvert(WobjParser.InvertContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitSqrt(WobjParser.SqrtContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitSqrtInvert(WobjParser.SqrtInvertContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitIdentityQ(WobjParser.IdentityQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitInvertQ(WobjParser.InvertQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitSqrtQ(WobjParser.SqrtQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitSqrtInvertQ(WobjParser.SqrtInvertQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitVar(WobjParser.VarContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitVarQ(WobjParser.VarQContext ctx) { return visitChildren(ctx); }
	/**
	 * {@inheritDoc}
	 * <p>The default implementation returns the result of calling
	 * {@link #visitChildren} on {@code ctx}.</p>
	 */
	@Override public T visitRange(WobjParser.RangeContext ctx) { return visitChildren(ctx); }
}
