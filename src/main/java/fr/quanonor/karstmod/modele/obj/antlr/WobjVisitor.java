package fr.quanonor.karstmod.modele.obj.antlr;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link WobjParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface WobjVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link WobjParser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpr(WobjParser.ExprContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#part}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPart(WobjParser.PartContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#coef}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitCoef(WobjParser.CoefContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#objfunc}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitObjfunc(WobjParser.ObjfuncContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#objfuncKGE}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitObjfuncKGE(WobjParser.ObjfuncKGEContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#objfuncQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitObjfuncQ(WobjParser.ObjfuncQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#trans}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTrans(WobjParser.TransContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#transQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTransQ(WobjParser.TransQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#identity}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentity(WobjParser.IdentityContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#invert}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInvert(WobjParser.InvertContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#sqrt}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSqrt(WobjParser.SqrtContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#sqrtInvert}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSqrtInvert(WobjParser.SqrtInvertContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#identityQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIdentityQ(WobjParser.IdentityQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#invertQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInvertQ(WobjParser.InvertQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#sqrtQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSqrtQ(WobjParser.SqrtQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#sqrtInvertQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSqrtInvertQ(WobjParser.SqrtInvertQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#var}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVar(WobjParser.VarContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#varQ}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVarQ(WobjParser.VarQContext ctx);
	/**
	 * Visit a parse tree produced by {@link WobjParser#range}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRange(WobjParser.RangeContext ctx);
}
